/*
 * Stand-in for the device's mount service, a hidden platform interface that SDK 35 no longer has.
 * It is not the real service: a volume counts as mounted where its mount point is an existing
 * directory, and removed otherwise.
 */
package android.os.storage;

import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;

/**
 * Answers volume state locally, even for a null binder, where generated AIDL asInterface returns
 * null.
 */
public interface IMountService {

    String getVolumeState(String mountPoint) throws RemoteException;

    abstract class Stub implements IMountService {

        /**
         * Any binder, the mount service's or not, gets the stand-in.
         */
        public static IMountService asInterface(IBinder binder) {
            return new IMountService() {
                public String getVolumeState(String mountPoint) {
                    return new File(mountPoint).isDirectory() ? "mounted" : "removed";
                }
            };
        }
    }
}
