/*
 * On a fresh start it installs the Bible database, schedules the devotionals sync, picks the first
 * section from the intent, and may open the paywall and show the welcome dialog; a recreated
 * activity skips all of that and relies on the fragment managers to restore what was shown. The
 * initial choice and every drawer click go through selectSection, which keeps at most one of the
 * platform Settings fragment and the AndroidX section fragment in content_frame. The drawer toggle
 * gets the post-create, configuration and options-menu callbacks so its icon and open state stay
 * in step.
 */
package com.pelravo.disciple;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.pelravo.disciple.album.AlbumFragment;
import com.pelravo.disciple.bible.BibleStore;
import com.pelravo.disciple.course.CourseFragment;
import com.pelravo.disciple.course.ExtrasFragment;
import com.pelravo.disciple.devotionals.DevotionalsFragment;
import com.pelravo.disciple.devotionals.DevotionalsSyncUtils;
import com.pelravo.disciple.onboarding.WelcomeDialogFragment;
import com.pelravo.disciple.strongholdbuster.StrongholdBusterFragment;
import com.pelravo.disciple.truthencounterlists.TruthEncounterListsFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The app's start: a navigation drawer over one section at a time. The extra "open_view" picks the
 * first section (0 Course, 1 Stronghold Buster, 2 Devotionals); "open_paywall" opens the paywall,
 * and the PendingIntent in "after_paywall_pending_intent" is sent when the user then has full
 * access.
 */
public class MainActivity extends AppCompatActivity {
    private static final String LOG_TAG = MainActivity.class.getName();

    /**
     * Lets onActivityResult tell the paywall's result apart from any other.
     */
    private static final int REQUEST_CODE_PAYWALL = 1;

    /**
     * Drawer positions, matching the order of the sections array in onCreate; positions 1, 2 and 5
     * appear as bare numbers in createSection.
     */
    private static final int SECTION_COURSE = 0;
    private static final int SECTION_STRONGHOLD_BUSTER = 3;
    private static final int SECTION_DEVOTIONALS = 4;
    private static final int SECTION_SETTINGS = 6;
    /**
     * Drawer positions of the sections "open_view" can ask for, by its value.
     */
    private static final int[] OPEN_VIEW_SECTIONS = { SECTION_COURSE, SECTION_STRONGHOLD_BUSTER, SECTION_DEVOTIONALS };

    private static final String WELCOME_DIALOG_TAG = "welcome";

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On a fresh start the Bible database is copied before any screen can read it; a
        // recreated activity finds it in place.
        if (savedInstanceState == null) {
            try {
                // A failure is logged and reported but does not stop the activity, so the screens
                // still start without the Bible database.
                new BibleStore(this).installDatabase();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error installing the Bible database");
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // Scheduling the periodic sync and requesting one at once only on a fresh start keeps
            // rotations from asking for a new sync each time.
            DevotionalsSyncUtils.setupPeriodicSync(this);
            DevotionalsSyncUtils.requestImmediateSync(this);
        }

        String[] sections = {
                getString(R.string.drawer_item_course),
                getString(R.string.drawer_item_extras),
                getString(R.string.drawer_item_key_lists),
                getString(R.string.drawer_item_stronghold_buster),
                getString(R.string.drawer_item_devotionals),
                getString(R.string.drawer_item_album),
                getString(R.string.drawer_item_settings)
        };

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);
        // The activated list-item layout lets setItemChecked in selectSection highlight the
        // current section.
        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, sections));
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> selectSection(position));

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            int openView = intent.getIntExtra("open_view", 0);
            // Values outside 0 to 2, such as 5 or -1, fall back to Course; open_view 1 maps to
            // drawer position 3, Stronghold Buster.
            selectSection(openView >= 0 && openView < OPEN_VIEW_SECTIONS.length ? OPEN_VIEW_SECTIONS[openView] : SECTION_COURSE);

            if (intent.getBooleanExtra("open_paywall", false)) {
                // The result comes back in onActivityResult, which decides whether to send the
                // after-paywall intent.
                startActivityForResult(new Intent(this, PaywallActivity.class), REQUEST_CODE_PAYWALL);
            }

            // The dialog comes after the section is chosen, so it sits over the first screen; it
            // appears on every fresh start until the store reports setup complete.
            if (!new UserStore(this).getSetupComplete()) {
                new WelcomeDialogFragment().show(getSupportFragmentManager(), WELCOME_DIALOG_TAG);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the saved state is restored, so the drawer indicator matches whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home button to open or close the drawer; other items
        // fall through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The paywall sets no result, so access is checked whatever the result code.
        if (requestCode == REQUEST_CODE_PAYWALL && new UserStore(this).getUserHasFullAccess()) {
            // Reads the intent that started this activity, so the extra is present only when
            // whoever launched it supplied one.
            PendingIntent afterPaywall = getIntent().getParcelableExtra("after_paywall_pending_intent");
            if (afterPaywall != null) {
                try {
                    afterPaywall.send();
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled pending intent is only reported; the user stays in this
                    // activity.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    /**
     * Settings is a platform fragment and the other sections are AndroidX fragments, so each
     * manager's fragment is removed before the other shows one.
     */
    private void selectSection(int position) {
        android.app.Fragment settings = getFragmentManager().findFragmentById(R.id.content_frame);
        Fragment section = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // Only the Settings branch sets the title here.
        if (position == SECTION_SETTINGS) {
            if (section != null) {
                getSupportFragmentManager().beginTransaction().remove(section).commit();
            }
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();
            setTitle(R.string.drawer_item_settings);
        } else {
            if (settings != null) {
                getFragmentManager().beginTransaction().remove(settings).commit();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createSection(position)).commit();
        }

        // Both branches check the row and close the drawer, including the first call from
        // onCreate.
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    private Fragment createSection(int position) {
        switch (position) {
            case 1:
                return new ExtrasFragment();
            case 2:
                return new TruthEncounterListsFragment();
            case SECTION_STRONGHOLD_BUSTER:
                return new StrongholdBusterFragment();
            case SECTION_DEVOTIONALS:
                return new DevotionalsFragment();
            case 5:
                return new AlbumFragment();
            default:
                // Position 0 and any position not listed land here, so an unknown index still
                // shows Course.
                return new CourseFragment();
        }
    }
}
