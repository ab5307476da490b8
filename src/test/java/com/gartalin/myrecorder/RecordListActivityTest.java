/*
 * Sets up a mounted local volume with two recordings and a text file, opens the view tab and
 * clicks the second row. It checks that the list filters and sorts its files and that the click
 * starts playback on the basic tab.
 */
package com.gartalin.myrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The view tab lists the recordings and plays the one chosen. */
@RunWith(RobolectricTestRunner.class)
public class RecordListActivityTest {
    @Rule
    public TestHost host = new TestHost();

    @Test
    public void choosingARecordingPlaysItOnTheBasicTab() throws Exception {
        host.mount("/mnt/local", 100);
        host.file("/mnt/local/a.mp3");
        host.file("/mnt/local/b.mp3");
        host.file("/mnt/local/notes.txt");
        // The shadow player needs registered media info before it can load this path; here it is a
        // 5000 ms clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/mnt/local/b.mp3"),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        MyRecorder app = host.start().get();

        MyRecorder.mTabHost.setCurrentTab(1);
        ListView list = ((RecordListActivity) app.getLocalActivityManager()
                .getActivity("tab_view")).getListView();
        // notes.txt is filtered out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.mp3", list.getAdapter().getItem(0));
        assertEquals("b.mp3", list.getAdapter().getItem(1));

        // Row 1 is b.mp3 because the files are sorted by path.
        list.performItemClick(null, 1, 1);
        // Idling lets posted work finish before the tab and the player are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tab_basic", MyRecorder.mTabHost.getCurrentTabTag());
        MediaPlayer player = ReflectionHelpers.getField(RecorderActivity.mActivity, "mMediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals("/mnt/local/b.mp3", ((TextView) RecorderActivity.mActivity
                .findViewById(R.id.record_name)).getText().toString());
    }
}
