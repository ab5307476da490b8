/*
 * Drives the tab host end to end through TestHost. With local storage mounted, the app starts on
 * the basic tab, and switching tabs swaps the current child activity. A saved position whose mount
 * point is absent sends it to the setting tab instead.
 */
package com.gartalin.myrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Start, exit and leave. */
@RunWith(RobolectricTestRunner.class)
public class MyRecorderTest {
    @Rule
    public TestHost host = new TestHost();

    @Test
    public void startShowsThreeTabsAndOpensOnBasic() {
        host.mount("/mnt/local", 100);
        MyRecorder app = host.start().get();

        TabWidget tabs = MyRecorder.mTabHost.getTabWidget();
        String[] labels = {"Record", "View", "Setting"};
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            LinearLayout indicator = (LinearLayout) tabs.getChildTabViewAt(i);
            // The last child of each indicator is the view the app adds, holding an icon and then
            // the label.
            LinearLayout added = (LinearLayout) indicator.getChildAt(indicator.getChildCount() - 1);
            assertTrue(added.getChildAt(0) instanceof ImageView);
            assertEquals(labels[i], ((TextView) added.getChildAt(1)).getText().toString());
        }
        assertEquals("tab_basic", MyRecorder.mTabHost.getCurrentTabTag());
        // The basic tab's activity is the static instance RecorderActivity keeps.
        assertEquals(RecorderActivity.mActivity, app.getCurrentActivity());
        MyRecorder.mTabHost.setCurrentTab(1);
        assertTrue(app.getCurrentActivity() instanceof RecordListActivity);
        MyRecorder.mTabHost.setCurrentTab(2);
        assertTrue(app.getCurrentActivity() instanceof RecordSetting);
    }

    @Test
    public void startOpensSettingTabWhenSavedStorageIsMissing() {
        // Guards the premise: if the machine had this path, the usb position would count as usable
        // and the setting tab would not open.
        assertFalse(new java.io.File("/mnt/udisk").exists());
        host.preferences().edit().putString("position", "usb").commit();
        host.start();

        assertEquals("tab_setting", MyRecorder.mTabHost.getCurrentTabTag());
    }

    @Test
    public void backKeyAsksBeforeExit() {
        host.mount("/mnt/local", 100);
        MyRecorder app = host.start().get();

        // Only a key-down is sent; it raises the confirmation dialog instead of finishing.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dismissal the click posts before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Cancelling keeps the activity running; the second round confirms and finishes it.
        assertFalse(app.isFinishing());

        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isFinishing());
    }

    @Test
    public void pauseStopsAndSavesTheRecording() {
        host.mount("/mnt/local", 100);
        ActivityController<MyRecorder> controller = host.start();
        RecorderActivity recorder = RecorderActivity.mActivity;
        recorder.findViewById(R.id.btn_recording_start).performClick();

        // Pausing the host during a recording must release the recorder and save the file, without
        // a second press.
        controller.pause();

        assertNull(ReflectionHelpers.getField(recorder, "mMediaRecorder"));
        // The local directory starts empty, so the first free name is record1.
        assertEquals("/mnt/local/record1.mp3", TestHost.inserted.get(0).getAsString("_data"));
        assertTrue(recorder.findViewById(R.id.btn_play_start).isEnabled());
    }
}
