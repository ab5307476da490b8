/*
 * A JUnit rule that resets shared state before each test and undoes the test's file-system changes
 * after it. mount, freeSpace, unmount and file build the storage the app sees: real directories
 * and files for existence checks, and StatFs figures registered with Robolectric for free space.
 * Inserts into the media store land in static lists the tests read.
 */
package com.gartalin.myrecorder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts MyRecorder as Robolectric hosts it, with the storage the test makes: mount points and
 * files it creates are removed afterwards, and a media store for the "media" authority keeps what
 * is inserted (Robolectric's own refuses _data).
 */
public class TestHost extends ExternalResource {
    /**
     * Static because Robolectric creates the provider instance; before() clears them.
     */
    public static final List<Uri> insertedUris = new ArrayList<Uri>();
    public static final List<ContentValues> inserted = new ArrayList<ContentValues>();
    private final List<File> made = new ArrayList<File>();

    @Override
    protected void before() {
        insertedUris.clear();
        inserted.clear();
        // Wake locks are static, so one left by an earlier test is dropped as a new process would.
        AlarmAlertWakeLock.release();
        Robolectric.setupContentProvider(MediaStore.class, "media");
    }

    @Override
    protected void after() {
        // Deletes in reverse so files go before the directories they were made in; a non-empty
        // directory would not delete.
        for (int i = made.size() - 1; i >= 0; i--) {
            made.get(i).delete();
        }
    }

    /** Makes the mount point exist, with the given free megabytes. */
    public File mount(String path, int freeMegabytes) {
        File dir = new File(path);
        // mkdirs is false for a path that already exists, so such a directory is never recorded or
        // deleted.
        if (dir.mkdirs()) {
            made.add(dir);
        }
        freeSpace(path, freeMegabytes);
        return dir;
    }

    public void freeSpace(String path, int freeMegabytes) {
        // If BLOCK_SIZE is 4096, 256 blocks make a megabyte and 100 MB is 25600 blocks; Util turns
        // that back into 100.
        int blocks = freeMegabytes * (1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(path, blocks + 1000, blocks, blocks);
    }

    /** Removes a mount point that this test made. */
    public void unmount(String path) {
        File dir = new File(path);
        // Dropped from the list so after() does not delete it again; the delete fails if the test
        // left files inside.
        made.remove(dir);
        dir.delete();
    }

    public File file(String path) throws Exception {
        File file = new File(path);
        // Not recorded when it existed already; the parent must exist, so mount first.
        if (file.createNewFile()) {
            made.add(file);
        }
        return file;
    }

    public SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public ActivityController<MyRecorder> start() {
        // setup() drives the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(MyRecorder.class).setup();
    }

    public static class MediaStore extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            insertedUris.add(uri);
            inserted.add(values);
            // Returns the uri with the running count appended: the first insert gives .../1.
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
