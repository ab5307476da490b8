/*
 * Opens the setting tab over a mounted local volume and calls each preference's change listener
 * directly, then checks the summary, the stored value and what the basic tab shows. Storage slots
 * are read once per process, so openSettings refreshes them from the current mounts before
 * starting. Helpers click rows through the list adapter and switch back to the basic tab to read
 * RecorderActivity's views.
 */
package com.gartalin.myrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gartalin.util.WmtSetting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The setting tab. */
@RunWith(RobolectricTestRunner.class)
public class RecordSettingTest {
    @Rule
    public TestHost host = new TestHost();
    private RecordSetting settings;

    @Before
    public void mountLocal() {
        host.mount("/mnt/local", 100);
    }

    /** RecordSetting asks for the storage slots once a process: this starts a new process. */
    private void openSettings() {
        // Set after the test's mounts, so hasExtStorage and hasExtSdcard see the mount points it
        // made.
        ReflectionHelpers.setStaticField(RecordSetting.class, "mHasExtStorage",
                WmtSetting.hasExtStorage());
        ReflectionHelpers.setStaticField(RecordSetting.class, "mHasExtSdcard",
                WmtSetting.hasExtSdcard());
        MyRecorder app = host.start().get();
        MyRecorder.mTabHost.setCurrentTab(2);
        settings = (RecordSetting) app.getLocalActivityManager().getActivity("tab_setting");
        // Runs work posted while the tab opens, so any dialog it raises is there to check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Preference preference(String key) {
        return settings.findPreference(key);
    }

    /** What the preference's dialog asks before it stores a value. */
    private boolean change(Preference preference, Object value) {
        // The dialog is bypassed: false means rejected, and nothing else stores the value.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    private void click(Preference preference) {
        ListAdapter items = settings.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Compares by identity; when no row holds the preference, nothing is clicked.
            if (items.getItem(i) == preference) {
                settings.getListView().performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String basicTabText(int id) {
        // Switches to the basic tab so its views reflect the changed settings.
        MyRecorder.mTabHost.setCurrentTab(0);
        return ((TextView) RecorderActivity.mActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void durationChoiceShowsInTheSummaryAndAsTheTotal() {
        openSettings();
        ListPreference duration = (ListPreference) preference("duration");
        // Default summary while duration is unset.
        assertEquals("1 minute", duration.getSummary());

        assertTrue(change(duration, "300"));
        assertEquals("5 minutes", duration.getSummary());
        // 300 seconds is 5 × 60, shown as 05:00.
        assertEquals("05:00", basicTabText(R.id.record_total_bottom));
    }

    @Test
    public void nameIsStoredOnlyWithoutForbiddenCharacters() {
        openSettings();
        EditTextPreference name = (EditTextPreference) preference("name");
        assertEquals("record.mp3", name.getSummary());

        assertTrue(change(name, "memo"));
        // The listener only approves; setText stores the name as the dialog would after a true
        // result.
        name.setText("memo");
        assertEquals("memo.mp3", name.getSummary());

        // A name with '<' is rejected with the edited_failed toast.
        assertFalse(change(name, "me<mo"));
        assertEquals(settings.getString(R.string.edited_failed),
                ShadowToast.getTextOfLatestToast());
        // An empty name is rejected too, and the stored memo stays.
        assertFalse(change(name, ""));
        assertEquals("memo.mp3", name.getSummary());
        // The basic tab shows the full path: storage directory, then the name, then .mp3.
        assertEquals("/mnt/local/memo.mp3", basicTabText(R.id.record_name));
    }

    @Test
    public void positionNeedsUsableStorage() {
        host.mount("/mnt/udisk", 100);
        openSettings();
        ListPreference position = (ListPreference) preference("position");
        // With no /mnt/sdcard, only positions whose storage exists are offered.
        assertArrayEquals(new CharSequence[] {"local", "usb"}, position.getEntryValues());

        // Unmounted after the list was built, so usb is still offered but the check at change time
        // fails.
        host.unmount("/mnt/udisk");
        assertFalse(change(position, "usb"));
        assertEquals(settings.getString(R.string.nodevice),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The rejected value leaves the preference at local.
        assertEquals("local", position.getValue());

        host.mount("/mnt/udisk", 100);
        assertTrue(change(position, "usb"));
        assertEquals("USB", position.getSummary());
        // Only the listener ran, so it is what wrote the new position.
        assertEquals("usb", host.preferences().getString("position", null));
    }

    @Test
    public void unusableSavedPositionFallsBackToTheFirstEntry() {
        host.mount("/mnt/udisk", 100);
        // sdcard is saved while only usb is mounted, so the saved position is unusable when the
        // tab opens.
        host.preferences().edit().putString("position", "sdcard").commit();
        openSettings();

        assertEquals(settings.getString(R.string.set_to_default_dev),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Local", preference("position").getSummary());
        // The fallback is written back, not just shown.
        assertEquals("local", host.preferences().getString("position", null));
    }

    @Test
    public void positionIsHiddenWithoutExternalStorage() {
        // Neither /mnt/sdcard nor /mnt/udisk is made here, so there is no external storage and the
        // preference is absent.
        openSettings();

        assertNull(preference("position"));
    }

    @Test
    public void highQualityRecordsAt16kHz() {
        openSettings();

        // Clicking the row turns the option on.
        click(preference("high_quality"));
        MyRecorder.mTabHost.setCurrentTab(0);
        RecorderActivity.mActivity.findViewById(R.id.btn_recording_start).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(RecorderActivity.mActivity,
                "mMediaRecorder");
        // 16000 against the default 8000 checked in RecorderActivityTest.
        assertEquals(16000, shadowOf(recorder).getAudioSamplingRate());
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        openSettings();

        click(preference("about"));
        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("MyRecorder", about.getTitle());
        // The version text has the shape CommRes.showAboutDialog builds, with the package's
        // versionName.
        assertEquals("Version 1.0", about.getMessage());
    }
}
