/*
 * Rebuilds the list from the storage directory on every resume. The sorted File array and the
 * displayed names are kept in the same order, so a clicked row index maps straight to its file,
 * whose path goes to RecorderActivity before the first tab is shown.
 */
package com.gartalin.myrecorder;

import android.app.ListActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Lists the recordings in the directory recordings go to; choosing one plays it on the basic tab.
 */
public class RecordListActivity extends ListActivity {
    private File[] mFiles;

    @Override
    protected void onResume() {
        super.onResume();
        // Read each time the tab shows, so new recordings and another position appear.
        String position = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("position", "local");
        // The suffix match is case-sensitive, so a name ending in .MP3 is left out.
        mFiles = new File(Util.getStorageDirectory(position)).listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".mp3");
            }
        });
        // listFiles gives null when the directory is missing or unreadable; an empty array shows
        // an empty list instead of failing.
        if (mFiles == null) {
            mFiles = new File[0];
        }
        Arrays.sort(mFiles);
        String[] names = new String[mFiles.length];
        for (int i = 0; i < mFiles.length; i++) {
            names[i] = mFiles[i].getName();
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        RecorderActivity.setmCurrentPlayMusic(mFiles[position].getPath());
        MyRecorder.mTabHost.setCurrentTab(0);
    }
}
