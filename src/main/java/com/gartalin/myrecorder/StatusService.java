/*
 * Posts a notification whenever an intent arrives, saying that the chosen storage location is out
 * of space or missing. Tapping the notification opens an external file browser at that location's
 * mount path. The location comes from the "position" preference, which defaults to "local", and it
 * picks both the path and the label shown.
 */
package com.gartalin.myrecorder;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ServiceManager;
import android.os.storage.IMountService;
import android.preference.PreferenceManager;
import android.util.Log;

public class StatusService extends IntentService{
	public StatusService(){
		super("StatusService");
	}
	/**
	 * The intent's contents are ignored; each delivered intent just rebuilds and reposts the
	 * notification.
	 */
	protected void onHandleIntent(Intent intent){
		Log.i("StatusService","StatusService...");
		showNotification();
	
	}
	@SuppressWarnings("deprecation")
	private void showNotification() {
		Context context = getApplication();
		NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName("com.gartalin.filebrowser","com.gartalin.filebrowser.FileBrowser");
		i.setComponent(cn);
		// Any value other than "sdcard" or "usb" falls through to the local path and the first
		// label.
		String Position = PreferenceManager.getDefaultSharedPreferences(this).getString("position","local");
		String Path = "/mnt/local";
		if(Position.equals("sdcard"))
			Path="/mnt/sdcard";
		else if(Position.equals("usb"))
			Path="/mnt/udisk";
		i.setDataAndType(Uri.parse(Path), "directory");
		// FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 take this
		// intent's extras.
		PendingIntent pi = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.icon, context.getString(R.string.delete_notice),
                System.currentTimeMillis());
        // Entries are used by index: 0 for local, 1 for sdcard, 2 for usb, so the array needs at
        // least three items.
        String[] items = this.getResources().getStringArray(R.array.store_position_select_entries);
        if(Position.equals("sdcard"))
        {
        	// When this check passes, the no-space text is shown; otherwise the device-missing
        	// text is shown.
        	if(Util.verifyStorageState(Position))
        		notification.setLatestEventInfo(this, context.getString(R.string.delete_notice), items[1] + context.getString(R.string.no_enough_space), pi);
        	else
        		notification.setLatestEventInfo(this, context.getString(R.string.delete_notice), items[1] + context.getString(R.string.device_not_exist), pi);
        }
        else if(Position.equals("usb"))
        {
        	try{
        		IMountService mountService = IMountService.Stub.asInterface(ServiceManager.getService("mount"));
        		// Only the state "mounted" gives the no-space text; any other state, or a failure
        		// reaching the mount service, gives device-missing.
        		if(mountService.getVolumeState("/mnt/udisk").equals("mounted"))
        			notification.setLatestEventInfo(this, context.getString(R.string.delete_notice), items[2] + context.getString(R.string.no_enough_space), pi);
        		else
        			notification.setLatestEventInfo(this, context.getString(R.string.delete_notice), items[2] + context.getString(R.string.device_not_exist), pi);
        	}
        	catch(Exception e)
        	{
        		notification.setLatestEventInfo(this, context.getString(R.string.delete_notice), items[2] + context.getString(R.string.device_not_exist), pi);
        	}
        }
        else
        {
        	notification.setLatestEventInfo(this, context.getString(R.string.delete_notice), items[0] + context.getString(R.string.no_enough_space), pi);
        }
        // Plain assignment leaves auto-cancel as the only flag, so tapping clears the
        // notification.
        notification.flags =  Notification.FLAG_AUTO_CANCEL;
        // A fixed id means each call replaces the previous notification instead of adding another.
        mNM.notify(R.layout.main, notification);
    }

}
