/*
 * Builds the settings screen in code from values stored in UserStore: a nugget reminders checkbox
 * with an edit-dates row when it is on, a devotional reminders checkbox and an acknowledgements
 * row. reset clears the screen and rebuilds every row; it runs on creation, after a toggle that
 * changes stored state and when the sessions setup screen returns. Turning nugget reminders on
 * defers to the sessions setup screen, while turning them off stores the choice and cancels the
 * scheduled notifications. The devotional toggle stores the choice and calls its scheduler
 * directly.
 */
package com.pelravo.disciple;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.pelravo.disciple.course.EditSessionDatesActivity;
import com.pelravo.disciple.course.NuggetNotificationManager;
import com.pelravo.disciple.devotionals.DevotionalsNotificationManager;
import com.pelravo.disciple.onboarding.SessionsSetupActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SettingsFragment extends PreferenceFragment {

    private static final String LOG_TAG = SettingsFragment.class.getName();

    /**
     * Request code for the sessions setup screen; a result of any kind for it triggers a rebuild.
     */
    private static final int REQUEST_CODE_SESSIONS_SETUP = 1;

    // View
    private PreferenceScreen mPreferenceScreen;
    private Context mContext;

    private UserStore mUserStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        mPreferenceScreen = getPreferenceScreen();
        // Context of the preference screen, used to build every preference row below.
        mContext = mPreferenceScreen.getContext();
        mUserStore = new UserStore(mContext);

        // reset starts with removeAll, so it also clears the rows loaded from the XML resource
        // just above.
        reset();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code rebuilds, so the checkbox shows whatever UserStore holds once the setup
        // screen closes.
        switch (requestCode) {
            case REQUEST_CODE_SESSIONS_SETUP:
                reset();
                break;
        }
    }

    private void openSessionsSetupScreen() {
        Intent intent = new Intent(getActivity(), SessionsSetupActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SESSIONS_SETUP);
    }

    private void openEditSessionDatesScreen() {
        Intent intent = new Intent(mContext, EditSessionDatesActivity.class);
        startActivity(intent);
    }

    private void reset() {
        // All views are removed/re-created each time.
        mPreferenceScreen.removeAll();

        // Created once per rebuild and captured by the listeners below.
        final Analytics analytics = new Analytics(getActivity());

        boolean enableNuggetReminders = mUserStore.getNuggetNotificationsEnabled();

        // Setup reminders category and associated rows.
        {
            PreferenceCategory reminders = new PreferenceCategory(mContext);
            reminders.setTitle(getString(R.string.settings_title_nugget_reminders));
            mPreferenceScreen.addPreference(reminders);

            CheckBoxPreference keyPointReminders = new CheckBoxPreference(mContext);
            keyPointReminders.setTitle(getString(R.string.settings_key_point_reminders_enabled));
            keyPointReminders.setChecked(enableNuggetReminders);
            keyPointReminders.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean enable = (Boolean)newValue;
                    // Enabling stores nothing here; the sessions setup screen is opened and the
                    // rebuild on its return sets the checkbox from UserStore.
                    if (enable) {
                        openSessionsSetupScreen();
                    } else {
                        analytics.trackDisableNuggetReminders();
                        mUserStore.setNuggetNotificationsEnabled(enable);
                        // Failures while cancelling are logged and reported but not rethrown, so
                        // the flag stays off and the rebuild below still runs.
                        try {
                            NuggetNotificationManager.cancelAllNotifications(getActivity());
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "Error cancelling notifications");
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        // The rebuild drops the edit-dates row now that reminders are off.
                        reset();
                    }
                    // Returning true accepts the new checked state for now; the next reset
                    // replaces it with the stored value.
                    return true;
                }
            });
            reminders.addPreference(keyPointReminders);

            // The edit-dates row appears only when reminders were enabled at the time of this
            // rebuild.
            if (enableNuggetReminders) {
                Preference editDates = new Preference(mContext);
                editDates.setTitle(getString(R.string.settings_key_point_reminders_edit_dates));
                editDates.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        openEditSessionDatesScreen();
                        return true;
                    }
                });
                reminders.addPreference(editDates);
            }
        }

        // Setup Devotionals category and associated rows.
        {
            PreferenceCategory devotionals = new PreferenceCategory(mContext);
            devotionals.setTitle(getString(R.string.settings_title_devotionals));
            mPreferenceScreen.addPreference(devotionals);

            CheckBoxPreference devotionalReminders = new CheckBoxPreference(mContext);
            devotionalReminders.setTitle(getString(R.string.settings_devotional_reminders_enabled));
            devotionalReminders.setChecked(mUserStore.getDevotionalNotificationsEnabled());
            devotionalReminders.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean enable = (Boolean)newValue;
                    // The new choice is stored before scheduleNotification(false) runs, and the
                    // scheduler is called for both on and off.
                    mUserStore.setDevotionalNotificationsEnabled(enable);
                    DevotionalsNotificationManager notificationManager = new DevotionalsNotificationManager(mContext);
                    notificationManager.scheduleNotification(false);
                    if (enable) {
                        analytics.trackEnableDevotionalReminders();
                    } else {
                        analytics.trackDisableDevotionalReminders();
                    }
                    reset();
                    return true;
                }
            });
            devotionals.addPreference(devotionalReminders);
        }

        // Setup Acknowledgements category and associated rows.
        {
            PreferenceCategory acknowledgementsCategory = new PreferenceCategory(mContext);
            acknowledgementsCategory.setTitle(R.string.title_activity_acknowledgements);
            mPreferenceScreen.addPreference(acknowledgementsCategory);

            Preference acknowledgements = new Preference(mContext);
            acknowledgements.setTitle(R.string.title_activity_acknowledgements);
            acknowledgements.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openAcknowledgements();
                    // Returning false reports the click as not handled; this row has no intent
                    // set, so nothing further happens.
                    return false;
                }
            });
            acknowledgementsCategory.addPreference(acknowledgements);
        }
    }

    private void openAcknowledgements() {
        Intent intent = new Intent(getActivity(), AcknowledgementsActivity.class);
        startActivity(intent);
    }
}
