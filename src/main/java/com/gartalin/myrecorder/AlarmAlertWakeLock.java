/*
 * Holds two process-wide wake locks in static slots. Each acquire method fills its slot only when
 * it is empty, so repeated calls neither stack nor need matching releases, and release() drops
 * whatever is held and empties both slots so the next acquire starts over.
 */
package com.gartalin.myrecorder;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU and the screen awake while recording or playing. Each lock is acquired once until
 * release() drops both.
 */
public class AlarmAlertWakeLock {
    private static PowerManager.WakeLock sCpuWakeLock;
    private static PowerManager.WakeLock sScreenWakeLock;

    public static void acquireCpuWakeLock(Context context) {
        sCpuWakeLock = acquire(context, sCpuWakeLock, PowerManager.PARTIAL_WAKE_LOCK);
    }

    @SuppressWarnings("deprecation")
    public static void acquireScreenWakeLock(Context context) {
        // SCREEN_BRIGHT_WAKE_LOCK is deprecated, which the annotation silences;
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken.
        sScreenWakeLock = acquire(context, sScreenWakeLock,
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP);
    }

    private static PowerManager.WakeLock acquire(Context context, PowerManager.WakeLock lock,
            int flags) {
        if (lock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lock = pm.newWakeLock(flags, "MyRecorder");
            // Taken without a timeout, so it stays held until release().
            lock.acquire();
        }
        return lock;
    }

    public static void release() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
        if (sScreenWakeLock != null) {
            sScreenWakeLock.release();
            sScreenWakeLock = null;
        }
    }
}
