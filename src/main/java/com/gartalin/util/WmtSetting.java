/*
 * Only checks that the paths exist, not that a volume is mounted there; an SD card alone counts as
 * external storage.
 */
package com.gartalin.util;

import java.io.File;

/**
 * What storage the device has: a storage slot is there when its mount point exists.
 */
public class WmtSetting {

    public static boolean hasExtStorage() {
        return hasExtSdcard() || new File("/mnt/udisk").exists();
    }

    public static boolean hasExtSdcard() {
        return new File("/mnt/sdcard").exists();
    }
}
