/*
 * Maps a position name to a fixed mount point and derives everything else from that path: the
 * recording directory, the mount state asked of the system mount service, and the free space read
 * through StatFs.
 */
package com.gartalin.myrecorder;

import android.os.ServiceManager;
import android.os.StatFs;
import android.os.storage.IMountService;

/**
 * Storage positions ("local", "sdcard", "usb") and their mount points, and the time format of the
 * screen. Any other position falls back to local, as in StatusService.
 */
public class Util {

    /**
     * Position must not be null, since equals is called on it.
     */
    private static String getMountPoint(String position) {
        if (position.equals("sdcard")) {
            return "/mnt/sdcard";
        } else if (position.equals("usb")) {
            return "/mnt/udisk";
        }
        return "/mnt/local";
    }

    /**
     * The directory recordings of the position go to, with a trailing slash.
     */
    public static String getStorageDirectory(String position) {
        return getMountPoint(position) + "/";
    }

    /**
     * True when the mount service reports the position's volume as mounted.
     */
    public static boolean verifyStorageState(String position) {
        try {
            IMountService ms = IMountService.Stub.asInterface(ServiceManager.getService("mount"));
            // Any failure, including a missing service or a null state, reads as not mounted.
            return ms.getVolumeState(getMountPoint(position)).equals("mounted");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Free megabytes on the position's volume; 0 when the volume is gone.
     */
    public static long getAvailaleSize(String position) {
        try {
            StatFs stat = new StatFs(getMountPoint(position));
            // Bytes are divided down to whole megabytes, truncated: 25600 available blocks of 4096
            // bytes give 104857600 bytes, which is 100.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /**
     * Seconds as "mm:ss".
     */
    public static String stringForTime(int seconds) {
        // Minutes are not capped at 59: 3600 gives "60:00", 90 gives "01:30".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
