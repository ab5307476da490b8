/*
 * Reads the calling app's versionName through the PackageManager and shows it under the given
 * title in an alert with a single OK button.
 */
package com.gartalin.res;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Dialogs shared by the apps.
 */
public class CommRes {

    /**
     * Shows the title with the app's version name from its manifest.
     */
    public static void showAboutDialog(Context context, String title) {
        String version = "";
        // If the package lookup fails, the dialog still shows, without a version.
        try {
            version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        new AlertDialog.Builder(context).setTitle(title).setMessage("Version " + version)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
