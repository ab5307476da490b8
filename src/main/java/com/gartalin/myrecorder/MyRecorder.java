/*
 * Builds the main screen as three tabs hosting RecorderActivity, RecordListActivity and
 * RecordSetting. After each tab is added, a custom icon-and-label row is injected into its
 * indicator. On start it checks the saved storage position and opens the settings tab instead of
 * the recording tab when that position fails verification. Leaving the recording tab clears
 * RecorderActivity's current playback item. Pausing this activity notifies the recorder activity
 * if one has registered itself. The back key is intercepted to ask for confirmation before
 * finishing.
 */
package com.gartalin.myrecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class MyRecorder extends TabActivity {

    /**
     * Public and static, so any class can reach it; it is assigned in onCreate, so it is null
     * before the first creation and afterwards refers to the most recently created host.
     */
    public static TabHost mTabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView, since the platform rejects window feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main);
        // Stored before the setup calls, which all read it; those calls must keep this order
        // because addToTabHost finds each indicator by position 0, 1 and 2, matching the order the
        // tabs are added.
        mTabHost = getTabHost();

        // Add basic tab
        setupBasicTab();

        // Add view tab
        setupViewTab();

        // Add setting tab
        setupSettingTab();

        // Add tab change listener
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tab ids are the strings passed to newTabSpec; switching to any tab other than
                // the recording one clears the current playback item.
                if (!tabId.equals("tab_basic")) {
                    RecorderActivity.setmCurrentPlayMusic(null);
                }
            }
        });
        // Index 0 is the recording tab and 2 the settings tab, following the order in which the
        // tabs were added.
        if (checkDeviceState()) {
            mTabHost.setCurrentTab(0);
        } else {
            mTabHost.setCurrentTab(2);
        }
    }

    /**
     * Reads the saved "position" preference, defaulting to "local", and returns
     * Util.verifyStorageState's verdict on it; RecordSetting edits the same key.
     */
    private boolean checkDeviceState() {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        String positionValue = settings.getString("position",
                "local");
        return Util.verifyStorageState(positionValue);
    }

    private void setupBasicTab() {
        Intent intent = new Intent();
        intent.setClass(this, RecorderActivity.class);
        String basic = getResources().getString(R.string.basic);
        // The indicator label is empty so the default indicator shows no text; addToTabHost then
        // fills it with the custom icon and label.
        mTabHost.addTab(mTabHost.newTabSpec("tab_basic").setIndicator("")
                .setContent(intent));
        addToTabHost(basic, R.drawable.basic_background, 0);
    }

    private void setupViewTab() {
        Intent intent = new Intent();
        intent.setClass(this, RecordListActivity.class);
        String view = getResources().getString(R.string.view);
        mTabHost.addTab(mTabHost.newTabSpec("tab_view").setIndicator("")
                .setContent(intent));
        addToTabHost(view, R.drawable.view_background, 1);
    }

    private void setupSettingTab() {
        Intent intent = new Intent();
        intent.setClass(this, RecordSetting.class);
        String setting = getResources().getString(R.string.setting);
        mTabHost.addTab(mTabHost.newTabSpec("tab_setting").setIndicator("")
                .setContent(intent));
        addToTabHost(setting, R.drawable.setting_background, 2);
    }

    /**
     * Reaches the indicator through the view tree: the TabHost's first child is cast to a
     * LinearLayout, its first child to the TabWidget, and the widget's child at number is the
     * indicator for the tab added in that position. The casts require that layout and a
     * LinearLayout indicator, and the tab must already be added or getChildAt returns null.
     */
    private void addToTabHost(String name, int image, int number) {
        LinearLayout ll = (LinearLayout) mTabHost.getChildAt(0);
        TabWidget tw = (TabWidget) (ll.getChildAt(0));
        LinearLayout rl = (LinearLayout) (tw.getChildAt(number));
        rl.addView(composeLayout(name, image), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds a centered horizontal row holding the drawable at its natural width and a single-line
     * label padded 10 pixels on the left.
     */
    private View composeLayout(String name, int image) {
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView iv = new ImageView(this);
        iv.setImageResource(image);
        layout.addView(iv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setPadding(10, 0, 0, 0);

        WindowManager wm = getWindowManager();
        Display dis = wm.getDefaultDisplay();
        int y = dis.getHeight();
        int x = dis.getWidth();

        // Only a 480 by 272 display, in either orientation, gets the smaller size 12; an 800 by
        // 480 display, for example, falls through to 18. setTextSize(float) takes scaled pixels.
        if ((x == 480 && y == 272) || (x == 272 && y == 480)) {
            tv.setTextSize(12);
        } else {
            tv.setTextSize(18);
        }
        tv.setText(name);
        layout.addView(tv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for any id other than DIALOG_EXIT, so only that id yields a dialog.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_EXIT:
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(R.string.delete_notice)
                        .setMessage(R.string.exit_message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        finish();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Removing instead of dismissing drops the cached dialog,
                                        // so the next showDialog builds a fresh one through
                                        // onCreateDialog.
                                        removeDialog(DIALOG_EXIT);
                                    }
                                });

                dialog = builder.create();
                break;
        }
        return dialog;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // RecorderActivity.mActivity is a static reference that may be unset, so it is checked
        // before the call.
        if (RecorderActivity.mActivity != null) {
            RecorderActivity.mActivity.onHomePress();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int ACTION = event.getAction();
        final int KEYCODE = event.getKeyCode();
        boolean ret = false;
        // Only the back key's down event is consumed to show the exit confirmation; its up event
        // and every other key go to the default dispatch.
        if (KEYCODE == KeyEvent.KEYCODE_BACK && ACTION == KeyEvent.ACTION_DOWN) {
            showDialog(DIALOG_EXIT);
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    /**
     * Id shared by showDialog, onCreateDialog and removeDialog for the exit confirmation.
     */
    private final static int DIALOG_EXIT = 2;
}
