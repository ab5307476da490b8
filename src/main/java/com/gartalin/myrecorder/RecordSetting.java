package com.gartalin.myrecorder;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.widget.Toast;

import com.gartalin.res.CommRes;
import com.gartalin.util.WmtSetting;

public class RecordSetting extends PreferenceActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.setting_recorder);
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        //deal duration
        mOldDurationValue = Integer.valueOf(settings.getString("duration", "60"));
        mDuration = (ListPreference) findPreference("duration");
        // The duration is stored as a string, defaulting to "60", and parsed to an int above. Only
        // a non-negative value is looked up and gets a listener, so for a negative one
        // mDurationListener stays null and the setter below installs null.
        if (mOldDurationValue >= 0) {
            // The int is turned back into its decimal string, so a stored "060" is looked up as
            // "60".
            int index = mDuration.findIndexOfValue(Long.toString(mOldDurationValue));
            mDuration.setSummary(mDuration.getEntries()[index]);
            mDuration.setValue((String) mDuration.getEntryValues()[index]);
            mDurationListener = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                        Object newValue) {
                    String newDuration = newValue.toString();
                    // The summary shows the entry's display text rather than the raw value.
                    int index = mDuration.findIndexOfValue(newDuration);
                    mDuration.setSummary(mDuration.getEntries()[index]);
                    mDuration.setValue(newDuration);
                    return true;
                }
            };
        }
        mDuration.setOnPreferenceChangeListener(mDurationListener);

        //deal name
        mOldNameValue = settings.getString("name", "record");
        mEditName = (EditTextPreference) findPreference("name");
        // Limits typing in the dialog's edit field to 50 characters on one line; the filter does
        // not touch a value already stored.
        mEditName.getEditText().setFilters(
                new InputFilter[] {
                    new InputFilter.LengthFilter(50)
                });
        mEditName.getEditText().setSingleLine();
        // ".mp3" is appended for display only; the listener never adds it to the stored value.
        mEditName.setSummary(mOldNameValue + ".mp3");
        mEditNameListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean ret = false;
                String newComingValue = newValue.toString();
                // An empty name is rejected without a message. Any of the characters listed below
                // makes the name invalid and shows a toast: "take/1" is rejected, while "take1" is
                // accepted and shown as "take1.mp3".
                if (newComingValue != null && !newComingValue.equals("")) {
                    char[] illegalfile = "*?\":|/\\<>".toCharArray();
                    for (int i = 0; i < illegalfile.length; i++) {
                        if (newComingValue.indexOf(illegalfile[i]) >= 0) {
                            Toast
                                    .makeText(RecordSetting.this,
                                            R.string.edited_failed,
                                            Toast.LENGTH_LONG).show();
                            // ret is still false here, so returning it refuses the change.
                            return ret;
                        }
                    }
                    newComingValue = newComingValue + ".mp3";
                    mEditName.setSummary(newComingValue);
                    ret = true;
                }
                return ret;
            }

        };
        mEditName.setOnPreferenceChangeListener(mEditNameListener);

        //Deal position
        mOldPositionValue = settings.getString("position", "local");
        mPosition = (ListPreference) findPreference("position");
        // findIndexOfValue returns -1 when the saved value is not among the entries; in that case
        // the summary and value are left as they are.
        int index = mPosition.findIndexOfValue(mOldPositionValue);
        if (index >= 0) {
            mPosition.setSummary(mPosition.getEntries()[index]);
            mPosition.setValue((String) mPosition.getEntryValues()[index]);
        }

        //No external storage
        if (!mHasExtStorage) {
            // Without external storage the position choice is hidden from the screen. Unless the
            // saved value already matched the first entry, it is set to that entry, and
            // ListPreference.setValue writes it back to the preferences.
            getPreferenceScreen().removePreference(mPosition);
            if (index != 0) {
                mPosition.setSummary(mPosition.getEntries()[0]);
                mPosition.setValue((String) mPosition.getEntryValues()[0]);
            }
            // No external sdcard
        } else if (!mHasExtSdcard) {
            // With external storage but no external card, only entries 0 and 2 are kept, so a list
            // a, b, c becomes a, c; this needs at least three entries. Entry 0 stays first, so
            // later resets to index 0 still pick it.
            CharSequence[] entries = mPosition.getEntries();
            CharSequence[] values = mPosition.getEntryValues();

            CharSequence[] newEntries = new CharSequence[2];
            CharSequence[] newValues = new CharSequence[2];

            for (int j = 0; j < newEntries.length; j++) {
                int i = 0;
                if (j == 0) {
                    i = 0;
                } else {
                    i = 2;
                }
                newEntries[j] = entries[i];
                newValues[j] = values[i];
            }

            mPosition.setEntries(newEntries);
            mPosition.setEntryValues(newValues);
        }
        mPositionListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean ret = false;
                String newString = newValue.toString();
                // A new position is accepted only if Util.verifyStorageState approves it;
                // otherwise a dialog is shown and returning false keeps the old value.
                if (Util.verifyStorageState(newString)) {
                    int index = mPosition.findIndexOfValue(newString);
                    mPosition.setSummary(mPosition.getEntries()[index]);
                    mPosition.setValue(newString);
                    ret = true;
                } else {
                    new AlertDialog.Builder(RecordSetting.this).setTitle(
                            R.string.nodevice).setPositiveButton(
                            android.R.string.ok, null).show();
                    ret = false;
                }

                return ret;
            }

        };

        mPosition.setOnPreferenceChangeListener(mPositionListener);
        // Runs after the list is trimmed and the listener installed. A saved position that fails
        // verification is replaced by the first entry, and the user is told through a dialog.
        // setValue does not call the change listener, so this reset is not verified again.
        if (!Util.verifyStorageState(mOldPositionValue)) {
            new AlertDialog.Builder(this).setTitle(R.string.set_to_default_dev)
                    .setPositiveButton(android.R.string.ok, null).show();
            mPosition.setSummary(mPosition.getEntries()[0]);
            mPosition.setValue((String) mPosition.getEntryValues()[0]);
        }

        PreferenceScreen ps = (PreferenceScreen) findPreference("about");
        ps
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Opens the about dialog, titled with the app name, through
                        // CommRes.showAboutDialog; returning false leaves the click not marked as
                        // handled.
                        aboutDialog();
                        return false;
                    }
                });

        CheckBoxPreference cps = (CheckBoxPreference) findPreference("high_quality");
        // The checkbox starts from the stored flag, default false. Each click flips mIsHighQuality
        // so it mirrors the box, while the checkbox preference saves its own state.
        mIsHighQuality = settings.getBoolean("high_quality", false);
        cps.setChecked(mIsHighQuality);
        cps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                mIsHighQuality = !mIsHighQuality;

                return false;
            }
        });
    }

    private void aboutDialog() {
        String title = getString(R.string.app_name);
        CommRes.showAboutDialog(this, title);
    }

    private ListPreference mDuration;

    private EditTextPreference mEditName;

    private ListPreference mPosition;

    /**
     * These hold the values read in onCreate; the listeners do not update them when the user later
     * changes a setting.
     */
    private int mOldDurationValue;

    private String mOldNameValue;

    private String mOldPositionValue;

    private boolean mIsHighQuality;

    private Preference.OnPreferenceChangeListener mDurationListener;

    private Preference.OnPreferenceChangeListener mEditNameListener;

    private Preference.OnPreferenceChangeListener mPositionListener;

    /**
     * Evaluated once when the class is loaded, so a storage change later in the same process is
     * not reflected in either flag.
     */
    private static boolean mHasExtStorage = WmtSetting.hasExtStorage();

    private static boolean mHasExtSdcard = WmtSetting.hasExtSdcard();
}
