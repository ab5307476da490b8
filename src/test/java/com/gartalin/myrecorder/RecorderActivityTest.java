/*
 * Exercises RecorderActivity through its buttons with a mounted local volume, reading the private
 * recorder and player by reflection and moving the main looper's clock to fire timed updates.
 * Recording picks the first free recordN name, stops at the duration limit or a second press, and
 * inserts the file into TestHost's media store. Playback tracks progress in milliseconds. Low
 * space or a missing device shows a toast, records nothing and starts StatusService.
 */
package com.gartalin.myrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Record, play and the storage warning, on the basic tab. */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {
    @Rule
    public TestHost host = new TestHost();
    private MyRecorder app;
    private RecorderActivity recorder;

    @Before
    public void mountLocal() {
        // Every test starts with 100 free megabytes on local storage.
        host.mount("/mnt/local", 100);
    }

    private void start() {
        app = host.start().get();
        recorder = RecorderActivity.mActivity;
    }

    private void press(int button) {
        recorder.findViewById(button).performClick();
        // Idles so work the click posts finishes before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void advance(int seconds) {
        // Moves the looper's clock forward, firing every delayed callback that falls due on the
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) recorder.findViewById(id)).getText().toString();
    }

    private SeekBar progress() {
        return (SeekBar) recorder.findViewById(R.id.record_progress);
    }

    private MediaRecorder mediaRecorder() {
        // The tests expect null once a recording stops.
        return ReflectionHelpers.getField(recorder, "mMediaRecorder");
    }

    private MediaPlayer mediaPlayer() {
        return ReflectionHelpers.getField(recorder, "mMediaPlayer");
    }

    @Test
    public void recordsToTheFirstFreeNameUntilPressedAgain() throws Exception {
        // record1 exists already, so the next free name is record2.
        host.file("/mnt/local/record1.mp3");
        start();

        press(R.id.btn_recording_start);
        ShadowMediaRecorder shadow = shadowOf(mediaRecorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        // 8000 Hz without the high quality setting.
        assertEquals(8000, shadow.getAudioSamplingRate());
        assertEquals("/mnt/local/record2.mp3", shadow.getOutputPath());
        // Playback is disabled while recording.
        assertFalse(recorder.findViewById(R.id.btn_play_start).isEnabled());

        advance(15);
        // With the one-minute default, 15 seconds gives 250, which is 15/60 of 1000.
        assertEquals(250, progress().getProgress());
        assertEquals("00:15", text(R.id.record_current));

        press(R.id.btn_recording_start);
        assertNull(mediaRecorder());
        // The stop inserts one row: the title without the extension, the display name with it, and
        // _data as the full path.
        assertEquals("content://media/local/audio/media", TestHost.insertedUris.get(0).toString());
        assertEquals("record2", TestHost.inserted.get(0).getAsString("title"));
        assertEquals("record2.mp3", TestHost.inserted.get(0).getAsString("_display_name"));
        assertEquals("/mnt/local/record2.mp3", TestHost.inserted.get(0).getAsString("_data"));
        assertTrue(recorder.findViewById(R.id.btn_play_start).isEnabled());
    }

    @Test
    public void recordingStopsAtTheDurationLimit() {
        // The duration preference is in seconds.
        host.preferences().edit().putString("duration", "30").commit();
        start();

        press(R.id.btn_recording_start);
        // Still recording at 29 seconds; the 30th second stops, saves once and resets the bar to
        // 0.
        advance(29);
        assertTrue(mediaRecorder() != null);
        advance(1);
        assertNull(mediaRecorder());
        assertEquals(1, TestHost.inserted.size());
        assertEquals(0, progress().getProgress());
    }

    @Test
    public void durationZeroRecordsWithoutLimit() {
        // Zero means no limit: after 90 seconds it still records and shows 01:30.
        host.preferences().edit().putString("duration", "0").commit();
        start();

        press(R.id.btn_recording_start);
        advance(90);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(mediaRecorder()).getState());
        assertEquals("01:30", text(R.id.record_current));
    }

    @Test
    public void choosingAFileWhileRecordingSavesTheRecording() throws Exception {
        host.file("/mnt/local/a.mp3");
        start();
        press(R.id.btn_recording_start);
        // Taken right after the start, this is the lock the recording holds.
        PowerManager.WakeLock recordingLock = ShadowPowerManager.getLatestWakeLock();

        // Picking a file on the view tab while recording saves the recording and drops its lock.
        MyRecorder.mTabHost.setCurrentTab(1);
        ((RecordListActivity) app.getLocalActivityManager().getActivity("tab_view"))
                .getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mediaRecorder());
        assertEquals("/mnt/local/record1.mp3", TestHost.inserted.get(0).getAsString("_data"));
        assertFalse(recordingLock.isHeld());
    }

    /** Makes a recording of five seconds, as the host's decoder reads it, and plays it. */
    private void recordAndPlay() {
        // The local directory is empty, so two presses record and save record1.mp3; its media info
        // is registered only afterwards, just before play.
        start();
        press(R.id.btn_recording_start);
        press(R.id.btn_recording_start);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/mnt/local/record1.mp3"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        press(R.id.btn_play_start);
    }

    @Test
    public void playPausesResumesSeeksAndResetsAtTheEnd() {
        recordAndPlay();
        assertTrue(mediaPlayer().isPlaying());
        // 5000 ms of media shows as 00:05.
        assertEquals("00:05", text(R.id.record_total_bottom));
        advance(1);
        // Progress is in milliseconds during playback: one second gives 1000.
        assertEquals(1000, progress().getProgress());
        assertEquals("00:01", text(R.id.record_current));

        press(R.id.btn_play_start);
        assertFalse(mediaPlayer().isPlaying());
        assertEquals("Pause", text(R.id.record_info));
        int pausedAt = mediaPlayer().getCurrentPosition();
        // The position must not move during the two paused seconds.
        advance(2);

        press(R.id.btn_play_start);
        assertTrue(mediaPlayer().isPlaying());
        assertEquals(pausedAt, mediaPlayer().getCurrentPosition());

        // Calls the seek bar's listener with fromUser true, as a drag would.
        shadowOf(progress()).getOnSeekBarChangeListener().onProgressChanged(progress(), 3000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, mediaPlayer().getCurrentPosition());

        // From 3000 ms, three more seconds reach the 5000 ms end, which stops playback and resets
        // the time and the bar.
        advance(3);
        assertFalse(mediaPlayer().isPlaying());
        assertEquals("Stop", text(R.id.record_info));
        assertEquals("00:00", text(R.id.record_current));
        assertEquals(0, progress().getProgress());
        // The wake lock taken for playback is released at the end.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void recordButtonStopsPlayback() {
        recordAndPlay();
        MediaPlayer player = mediaPlayer();

        press(R.id.btn_recording_start);
        // The old player is released (END), not just stopped, and both fields are cleared without
        // a new recording starting.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(mediaPlayer());
        assertNull(mediaRecorder());
        assertEquals("Stop", text(R.id.record_info));
    }

    /**
     * Common outcome of a storage warning: the toast text, no recorder, and StatusService as the
     * next started service.
     */
    private void assertWarned(String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(mediaRecorder());
        assertEquals(StatusService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tooLittleSpaceWarnsAndRecordsNothing() {
        // One free megabyte counts as too little.
        host.freeSpace("/mnt/local", 1);
        start();

        press(R.id.btn_recording_start);
        assertWarned("Local: not enough space");
    }

    @Test
    public void missingSdcardWarnsThatTheDeviceIsNotPresent() {
        host.mount("/mnt/sdcard", 100);
        host.preferences().edit().putString("position", "sdcard").commit();
        start();
        // Unmounted after start, so sdcard stays the position but the device check at record time
        // fails.
        host.unmount("/mnt/sdcard");

        press(R.id.btn_recording_start);
        assertWarned("SD card: device not present");
    }

    @Test
    public void spaceRunningOutStopsTheRecording() {
        start();
        press(R.id.btn_recording_start);
        // Space drops to 2 MB once recording runs; the next check within a second stops it.
        host.freeSpace("/mnt/local", 2);

        advance(1);
        assertWarned("Local: not enough space");
        // The part recorded so far is still saved.
        assertEquals(1, TestHost.inserted.size());
    }
}
