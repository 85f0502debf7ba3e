/*
 * Lets the user pick which session comes next, its date and how often sessions recur, then turns
 * those choices into saved session dates and scheduled notifications. onCreate loads the session
 * lists from ContentStore and builds each spinner and the date button from the current field
 * values. The spinner listeners and the date picker write the user's changes back into those
 * fields. The fields are the only state and survive recreation through the instance-state bundle.
 * submit plans the dates, stores them, and closes with RESULT_OK once notifications are scheduled.
 */
package com.pelravo.disciple.onboarding;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.Analytics;
import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;
import com.pelravo.disciple.course.ContentStore;
import com.pelravo.disciple.course.NuggetNotificationManager;
import com.pelravo.disciple.course.Session;
import com.pelravo.disciple.course.SessionFrequencyUnit;
import com.pelravo.disciple.course.SessionPlanner;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SessionsSetupActivity extends AppCompatActivity {
    private static final String LOG_TAG = SessionsSetupActivity.class.getName();

    /**
     * Keys for the six fields written in onSaveInstanceState and read back in onCreate.
     */
    private static final String INSTANCE_STATE_NEXT_DATE_YEAR = "next_date_year";
    private static final String INSTANCE_STATE_NEXT_DATE_MONTH = "next_date_month";
    private static final String INSTANCE_STATE_NEXT_DATE_DAY = "next_date_day";
    private static final String INSTANCE_STATE_NEXT_SESSION_INDEX = "next_session_index";
    private static final String INSTANCE_STATE_SESSION_FREQUENCY_COUNT = "session_frequency_count";
    private static final String INSTANCE_STATE_SESSION_FREQUENCY_UNIT = "session_frequency_unit";

    /**
     * Created in onCreate; formats the chosen date for the button text in the locale's default
     * style.
     */
    private DateFormat mDateFormat;
    private GregorianCalendar mCalendar;
    private Button mNextSessionDateButton;

    /**
     * All sessions; its size is the total given to SessionPlanner, and it is the list given to
     * NuggetNotificationManager.
     */
    private List<Session> mSessions = new ArrayList<>();
    /**
     * Backs the next-session spinner, so mNextSessionIndex is a position in this list, not in
     * mSessions.
     */
    private List<Session> mSessionsWithoutIntroduction = new ArrayList<>();
    /**
     * The month is zero-based, as in Calendar, DatePicker and the GregorianCalendar constructor,
     * so it passes between them unchanged.
     */
    private int mNextSessionDateYear, mNextSessionDateMonth, mNextSessionDateDay, mNextSessionIndex;
    /**
     * Defaults to once a week; the count must stay between 1 and 6 to match the count spinner's
     * entries.
     */
    private int mSessionFrequencyCount = 1;
    private SessionFrequencyUnit mSessionFrequencyUnit = SessionFrequencyUnit.WEEKS;

    private UserStore mUserStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sessions_setup);

        mUserStore = new UserStore(this);
        mCalendar = new GregorianCalendar();
        mDateFormat = DateFormat.getDateInstance();

        if (savedInstanceState != null) {
            // Restores the user's choices after recreation instead of resetting to today and the
            // defaults.
            mNextSessionDateYear = savedInstanceState.getInt(INSTANCE_STATE_NEXT_DATE_YEAR);
            mNextSessionDateMonth = savedInstanceState.getInt(INSTANCE_STATE_NEXT_DATE_MONTH);
            mNextSessionDateDay = savedInstanceState.getInt(INSTANCE_STATE_NEXT_DATE_DAY);
            mNextSessionIndex = savedInstanceState.getInt(INSTANCE_STATE_NEXT_SESSION_INDEX);
            mSessionFrequencyCount = savedInstanceState.getInt(INSTANCE_STATE_SESSION_FREQUENCY_COUNT);
            // The unit is saved as its int value and turned back into the enum here.
            mSessionFrequencyUnit = SessionFrequencyUnit.fromIntValue(savedInstanceState.getInt(INSTANCE_STATE_SESSION_FREQUENCY_UNIT));
        } else {
            // First launch starts from today's date; mNextSessionIndex keeps its default of 0, the
            // first session in the list without introductions.
            mNextSessionDateYear = mCalendar.get(Calendar.YEAR);
            mNextSessionDateMonth = mCalendar.get(Calendar.MONTH);
            mNextSessionDateDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        }

        // Sessions must be loaded before the spinner adapter is built from
        // mSessionsWithoutIntroduction. If loading fails, finish() only schedules the close, so
        // the remaining setup still runs on the empty lists.
        loadSessions();
        setupNextSessionSpinner();
        // The button must be looked up before setNextSessionDate writes its text.
        setupNextSessionDateButton();
        // Sends the restored or default date through the same past-date check the picker uses, and
        // fills in the button label.
        setNextSessionDate(mNextSessionDateYear, mNextSessionDateMonth, mNextSessionDateDay);
        setupSessionFrequencyCountSpinner();
        setupSessionFrequencyUnitSpinner();
        setupSubmitButton();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(INSTANCE_STATE_NEXT_DATE_YEAR, mNextSessionDateYear);
        outState.putInt(INSTANCE_STATE_NEXT_DATE_MONTH, mNextSessionDateMonth);
        outState.putInt(INSTANCE_STATE_NEXT_DATE_DAY, mNextSessionDateDay);
        outState.putInt(INSTANCE_STATE_NEXT_SESSION_INDEX, mNextSessionIndex);
        outState.putInt(INSTANCE_STATE_SESSION_FREQUENCY_COUNT, mSessionFrequencyCount);
        outState.putInt(INSTANCE_STATE_SESSION_FREQUENCY_UNIT, mSessionFrequencyUnit.getIntValue());

        super.onSaveInstanceState(outState);
    }


    private void loadSessions() {
        ContentStore contentStore = new ContentStore(this);

        try {
            // If either call throws, a list not yet assigned keeps its empty initial value, and the
            // screen closes, as there are no sessions to plan.
            mSessions = contentStore.getSessions();
            // Exclude introduction sessions because they can't be the next session!
            mSessionsWithoutIntroduction = contentStore.getSessionsWithoutIntroduction();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error loading sessions from content store");
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
        }
    }

    private void setupNextSessionSpinner() {
        Spinner nextSessionSpinner = findViewById(R.id.sessions_setup_next_session_spinner);

        SessionsSpinnerAdapter nextSessionSpinnerAdapter = new SessionsSpinnerAdapter(
                this,
                android.R.layout.simple_spinner_item,
                mSessionsWithoutIntroduction
        );

        nextSessionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nextSessionSpinner.setAdapter(nextSessionSpinnerAdapter);
        // Restores the saved position, or 0 when there is no saved state.
        nextSessionSpinner.setSelection(mNextSessionIndex);

        nextSessionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is kept; the Session is looked up again in submit.
                mNextSessionIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupNextSessionDateButton() {
        mNextSessionDateButton = findViewById(R.id.sessions_setup_next_session_date_button);

        mNextSessionDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNextSessionDatePicker();
            }
        });
    }

    private void setupSessionFrequencyCountSpinner() {
        Spinner frequencyCountSpinner = findViewById(R.id.sessions_setup_frequency_count_spinner);

        ArrayAdapter<Integer> frequencyCountAdapter = new ArrayAdapter<Integer>(
                this,
                android.R.layout.simple_spinner_item,
                new Integer[]{1, 2, 3, 4, 5, 6}
        );

        frequencyCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frequencyCountSpinner.setAdapter(frequencyCountAdapter);
        // The spinner position is the count minus one: a count of 3 selects position 2, and
        // onItemSelected reverses this with position + 1.
        frequencyCountSpinner.setSelection(mSessionFrequencyCount - 1);

        frequencyCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSessionFrequencyCount = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupSessionFrequencyUnitSpinner() {
        Spinner frequencyUnitSpinner = findViewById(R.id.sessions_setup_frequency_unit_spinner);

        // Labels must stay in the order of SessionFrequencyUnit's int values, because getIntValue
        // sets the selection and the chosen position goes straight to fromIntValue.
        ArrayAdapter<String> frequencyUnitAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                new String[]{
                        getString(R.string.sessions_setup_frequency_days),
                        getString(R.string.sessions_setup_frequency_weeks),
                        getString(R.string.sessions_setup_frequency_months)
                }
        );

        frequencyUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frequencyUnitSpinner.setAdapter(frequencyUnitAdapter);
        frequencyUnitSpinner.setSelection(mSessionFrequencyUnit.getIntValue());

        frequencyUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSessionFrequencyUnit = SessionFrequencyUnit.fromIntValue(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupSubmitButton() {
        Button submitButton = findViewById(R.id.sessions_setup_submit_button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void openNextSessionDatePicker() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker supplies a zero-based month, matching the fields.
                setNextSessionDate(year, month, day);
            }
        }, mNextSessionDateYear, mNextSessionDateMonth, mNextSessionDateDay);

        // Disables days before today in the picker. setNextSessionDate still checks, because
        // onCreate also passes it restored dates.
        datePickerDialog.getDatePicker().setMinDate(getStartOfToday().getTimeInMillis());

        datePickerDialog.show();
    }

    private void setNextSessionDate(int year, int month, int day) {
        // Built at local midnight, so it compares directly with getStartOfToday().
        GregorianCalendar calendar = new GregorianCalendar(year, month, day);

        // Ignore the selected date if it's in the past!
        if (calendar.getTimeInMillis() < getStartOfToday().getTimeInMillis()) {
            Log.d(LOG_TAG, "Selected date before today, ignoring!");
            return;
        }

        // Today itself gets here: both values are midnight of today and the test is strictly
        // less-than. A rejected date leaves these fields and the button text unchanged.
        mNextSessionDateYear = year;
        mNextSessionDateMonth = month;
        mNextSessionDateDay = day;

        String dateString = mDateFormat.format(calendar.getTimeInMillis());
        mNextSessionDateButton.setText(dateString);
    }

    /**
     * The current time cut to 00:00:00.000 local, the lower bound for any next-session date.
     */
    private Calendar getStartOfToday() {
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    private void submit() {
        GregorianCalendar startCalendar = new GregorianCalendar(mNextSessionDateYear, mNextSessionDateMonth, mNextSessionDateDay);
        // mNextSessionIndex is a position in mSessionsWithoutIntroduction, the list the spinner
        // shows.
        Session startingSession = mSessionsWithoutIntroduction.get(mNextSessionIndex);

        // The planner gets the session's own getIndex(), not the spinner position, and the count
        // of all sessions, introductions included.
        SessionPlanner sessionPlanner = new SessionPlanner(
                mSessionFrequencyUnit,
                mSessionFrequencyCount,
                startCalendar,
                startingSession.getIndex(),
                mSessions.size()
        );

        List<Calendar> sessionDates = sessionPlanner.plan();

        // Dates are stored and notifications switched on before scheduling, so they stay saved
        // even if scheduling below throws.
        mUserStore.setSessionDates(sessionDates);
        mUserStore.setNuggetNotificationsEnabled(true);

        Analytics analytics = new Analytics(this);
        analytics.trackEnableNuggetReminders(
                startingSession,
                startCalendar,
                mSessionFrequencyUnit,
                mSessionFrequencyCount
        );

        // Receives the same mUserStore that now holds the new dates.
        NuggetNotificationManager nuggetNotificationManager = new NuggetNotificationManager(this, mUserStore, mSessions);

        try {
            nuggetNotificationManager.scheduleNotifications();

            // RESULT_OK is set only after scheduling succeeds, and WelcomeDialogFragment dismisses
            // itself on that result. On failure the screen stays open so the user can submit
            // again.
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error scheduling notifications");
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
