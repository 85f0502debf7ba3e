/*
 * Runs a four-step wizard that builds one StrongholdBuster, going through the lie, verses, prayer
 * and notifications steps in that order. onCreate gets a new StrongholdBuster from the store, and
 * the step fragments read it back through getStrongholdBuster. The single field mCurrentStep
 * drives the Prev/Next buttons, the screen title and which fragment is shown. Fragments report
 * through their Callbacks whether their step is valid, which enables or disables Next. Pressing
 * Next on the last step marks the buster prepared, sets RESULT_OK and finishes.
 */
package com.pelravo.disciple.strongholdbuster.builder;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.Analytics;
import com.pelravo.disciple.R;
import com.pelravo.disciple.strongholdbuster.StrongholdBuster;
import com.pelravo.disciple.strongholdbuster.StrongholdBusterProvider;
import com.pelravo.disciple.strongholdbuster.StrongholdBusterStore;

public class StrongholdBusterBuilderActivity extends AppCompatActivity implements
        LieFragment.Callbacks, VersesFragment.Callbacks, PrayerFragment.Callbacks, StrongholdBusterProvider {

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate after the activity is
     * recreated.
     */
    private static final String INSTANCE_STATE_CURRENT_STEP = "current_step";
    private static final String INSTANCE_STATE_ANALYTICS_TRACKED = "analytics_tracked";
    /**
     * FIRST_STEP and LIE_STEP share the value 1, and LAST_STEP aliases NOTIFICATIONS_STEP, so
     * adding a step after notifications means moving LAST_STEP as well.
     */
    private static final int FIRST_STEP = 1;
    private static final int LIE_STEP = 1;
    private static final int VERSES_STEP = 2;
    private static final int PRAYER_STEP = 3;
    private static final int NOTIFICATIONS_STEP = 4;
    private static final int LAST_STEP = NOTIFICATIONS_STEP;

    private StrongholdBusterStore mStrongholdBusterStore;
    private StrongholdBuster mStrongholdBuster;
    private Button mPrevButton;
    private Button mNextButton;
    /**
     * -1 means no step has been shown yet, and onCreate uses it to decide whether to open the
     * first step.
     */
    private int mCurrentStep = -1;
    private Analytics mAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stronghold_buster_builder);

        mAnalytics = new Analytics(this);

        boolean analyticsTracked;
        // The begin event is tracked only on a fresh start, because onSaveInstanceState always
        // stores true and a recreated activity therefore skips it.
        if (savedInstanceState == null) {
            analyticsTracked = false;
        } else {
            analyticsTracked = savedInstanceState.getBoolean(INSTANCE_STATE_ANALYTICS_TRACKED);
        }

        if (!analyticsTracked) {
            mAnalytics.trackStrongholdBusterBuilderBegin();
        }

        mStrongholdBusterStore = new StrongholdBusterStore(this);
        mStrongholdBuster = mStrongholdBusterStore.getNewStrongholdBuster();

        mPrevButton = findViewById(R.id.stronghold_buster_builder_prev_button);
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the first step the button is already disabled by toggleButtons, and this
                // check also keeps the step from ever dropping below 1.
                if (mCurrentStep > FIRST_STEP) {
                    moveToStep(mCurrentStep - 1);
                }
            }
        });

        mNextButton = findViewById(R.id.stronghold_buster_builder_next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // track leaving builder step
                switch (mCurrentStep) {
                    case LIE_STEP:
                        mAnalytics.trackStrongholdBusterBuilderLie();
                        break;

                    case VERSES_STEP:
                        mAnalytics.trackStrongholdBusterBuilderVerses();
                        break;

                    case PRAYER_STEP:
                        mAnalytics.trackStrongholdBusterBuilderPrayer();
                        break;

                    case NOTIFICATIONS_STEP:
                        mAnalytics.trackStrongholdBusterBuilderSetUpReminders(
                                mStrongholdBuster.getRemindersEnabled(),
                                mStrongholdBuster.getRemindersHour(),
                                mStrongholdBuster.getRemindersMinute()
                        );
                        break;

                }

                // handle moving forwards or completing
                if (mCurrentStep < LAST_STEP) {
                    moveToStep(mCurrentStep + 1);
                } else {
                    complete();
                }
            }
        });

        // If we are restoring state restore the step to the same value as before
        if (savedInstanceState != null) {
            // The -1 default keeps the fresh-start path if the key is absent.
            mCurrentStep = savedInstanceState.getInt(INSTANCE_STATE_CURRENT_STEP, -1);
        }

        if (mCurrentStep == -1) {
            moveToStep(FIRST_STEP);
        } else {
            toggleButtons();
        }

        setStepTitle();
    }

    @Override
    public void onBackPressed() {
        // Back mirrors the Prev button, e.g. from step 3 it returns to step 2 instead of leaving
        // the builder.
        if (mCurrentStep > FIRST_STEP) {
            // We are on a step after the first one so pressing the back button just takes you to the previous step
            moveToStep(mCurrentStep - 1);
        } else {
            // We are on the first step so pressing the back button exits the activity (the super does this)
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(INSTANCE_STATE_CURRENT_STEP, mCurrentStep);
        outState.putBoolean(INSTANCE_STATE_ANALYTICS_TRACKED, true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the step first, because toggleButtons and setStepTitle read mCurrentStep; then it swaps
     * in a fresh fragment for that step, so each visit builds its view anew.
     */
    private void moveToStep(int step) {
        mCurrentStep = step;

        toggleButtons();
        setStepTitle();

        if (step == FIRST_STEP) {
            setStepTitle(R.string.stronghold_buster_step_title_lie);
            replaceFragment(new LieFragment());
        }

        if (step == VERSES_STEP) {
            setStepTitle(R.string.stronghold_buster_step_title_verses);
            replaceFragment(new VersesFragment());
            // Only entering the verses step hides the keyboard, closing one still open from the
            // step just left, since that step has no text to type.
            hideSoftKeyBoard();
        }

        if (step == PRAYER_STEP) {
            setStepTitle(R.string.stronghold_buster_step_title_prayer);
            replaceFragment(new PrayerFragment());
        }

        if (step == NOTIFICATIONS_STEP) {
            setStepTitle(R.string.stronghold_buster_step_title_notifications);
            replaceFragment(new NotificationsFragment());
        }
    }

    private void replaceFragment(final Fragment fragment) {
        // Uses the framework FragmentManager, matching the android.app.Fragment subclasses it
        // hosts.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.stronghold_buster_builder_fragment_placeholder, fragment);
        transaction.commit();
    }

    private void setStepTitle(int resId) {
        String title = getString(resId);
        setTitle(title);
    }

    private void hideSoftKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Hiding needs a window token, so the focused view is needed; with no focus or no active
        // input there is nothing to close.
        if (inputMethodManager.isAcceptingText()) {
            View view = getCurrentFocus();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        view.getWindowToken(),
                        0
                );
            }
        }
    }

    private void setStepTitle() {
        // Maps the step to its title resource; any value other than 2, 3 or 4, including -1, falls
        // back to the lie title.
        String title = getString(mCurrentStep == NOTIFICATIONS_STEP ? R.string.stronghold_buster_step_title_notifications : (mCurrentStep == PRAYER_STEP ? R.string.stronghold_buster_step_title_prayer : (mCurrentStep == VERSES_STEP ? R.string.stronghold_buster_step_title_verses : R.string.stronghold_buster_step_title_lie)));
        setTitle(title);
    }

    private void toggleButtons() {
        // Enablement of Next is not set here; it is left to the fragments' validation callbacks.
        mPrevButton.setEnabled(mCurrentStep != FIRST_STEP);

        // On the last step Next completes the builder, so its label becomes the done text.
        if (mCurrentStep == NOTIFICATIONS_STEP) {
            mNextButton.setText(getString(R.string.stronghold_buster_builder_done_button_text));
        } else {
            mNextButton.setText(getString(R.string.stronghold_buster_builder_next_button_text));
        }

    }

    @Override
    public void lieValidated(boolean valid) {
        mNextButton.setEnabled(valid);
    }

    @Override
    public void prayerValidated(boolean valid) {
        mNextButton.setEnabled(valid);
    }

    @Override
    public void numberOfVersesChanged(int number) {
        // Next is allowed only with at least one verse, e.g. 0 references disables it and 1
        // enables it.
        mNextButton.setEnabled(number > 0);
    }

    /**
     * The buster is marked prepared in the store before the result is set and the activity
     * finishes.
     */
    private void complete() {
        mStrongholdBusterStore.markStrongholdBusterPrepared(mStrongholdBuster);
        mAnalytics.trackStrongholdBusterBuilderComplete();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public StrongholdBuster getStrongholdBuster() {
        return mStrongholdBuster;
    }
}
