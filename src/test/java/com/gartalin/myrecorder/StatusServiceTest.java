/*
 * Runs StatusService once per stored position and checks the single notification it leaves: its
 * title, a text naming the storage and the problem, and an intent that opens a file browser on the
 * mount point. Unmounted external storage reads as not present; once mounted with 1 MB, it reads
 * as short of space.
 */
package com.gartalin.myrecorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The storage warning notification. */
@RunWith(RobolectricTestRunner.class)
public class StatusServiceTest {
    @Rule
    public TestHost host = new TestHost();

    private void assertNotification(String position, String text, String path) {
        host.preferences().edit().putString("position", position).commit();
        // onHandleIntent is called directly, so it runs on the test thread and finishes before the
        // checks.
        Robolectric.buildIntentService(StatusService.class).create().get()
                .onHandleIntent(new Intent());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Still one after several runs on the shared manager, so each run replaces the earlier
        // notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Notice", shadowOf(notification).getContentTitle().toString());
        assertEquals(text, shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.gartalin.filebrowser.FileBrowser", open.getComponent().getClassName());
        // The data is the mount point, without the trailing slash getStorageDirectory adds.
        assertEquals(path, open.getData().toString());
    }

    @Test
    public void notificationNamesTheStorageAndItsProblem() {
        // Local is never reported as not present, even with no mount made.
        assertNotification("local", "Local: not enough space", "/mnt/local");
        assertNotification("sdcard", "SD card: device not present", "/mnt/sdcard");
        assertNotification("usb", "USB: device not present", "/mnt/udisk");
        host.mount("/mnt/sdcard", 1);
        assertNotification("sdcard", "SD card: not enough space", "/mnt/sdcard");
        host.mount("/mnt/udisk", 1);
        assertNotification("usb", "USB: not enough space", "/mnt/udisk");
    }
}
