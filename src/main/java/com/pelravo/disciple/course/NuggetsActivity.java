/*
 * Lists the nuggets of one session and opens the tapped nugget in NuggetActivity. The session is
 * found among all sessions from the content store by the number passed in the launching intent.
 * Its nuggets back the list adapter and are indexed directly on tap. A list-open event is tracked
 * once per activity instance, using a saved-state flag that survives recreation.
 */
package com.pelravo.disciple.course;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.Analytics;
import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class NuggetsActivity extends AppCompatActivity {
    private static final String LOG_TAG = NuggetsActivity.class.getName();

    public static final String EXTRA_SESSION_NUMBER_KEY = "session_number";

    private static final String INSTANCE_STATE_ANALYTICS_TRACKED = "analytics_tracked";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuggets);

        boolean analyticsTracked = false;
        if (savedInstanceState != null) {
            analyticsTracked = savedInstanceState.getBoolean(INSTANCE_STATE_ANALYTICS_TRACKED);
        }

        // savedInstanceState is null only on a fresh launch, and onSaveInstanceState always stores
        // true, so a rotation does not count another open.
        if (!analyticsTracked) {
            new Analytics(this).trackNuggetsListOpen();
        }

        Intent intent = getIntent();
        // A missing extra gives 0, which selects the session numbered 0, if one exists.
        int sessionNumber = intent.getIntExtra(EXTRA_SESSION_NUMBER_KEY, 0);
        ContentStore contentStore = new ContentStore(this);

        Session session;
        try {
            session = sessionWithNumber(contentStore.getSessions(), sessionNumber);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error loading sessions");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // Both content-store failures and an unknown session number end here, leaving the
            // empty layout with no title or list.
            return; // Unrecoverable error; don't continue
        }

        String title;
        if (session.isIntroduction()) {
            title = getString(R.string.title_activity_nuggets_introduction);
        } else {
            // Other sessions fill the format string with their number, so session 3 shows the
            // format with 3 in place.
            title = String.format(
                    getString(R.string.title_activity_nuggets_format),
                session.getNumber()
            );
        }
        setTitle(title);

        ListView listView = findViewById(R.id.key_points_list);
        NuggetsAdapter adapter = new NuggetsAdapter(
                this,
                new UserStore(this),
                R.layout.nugget_list_item,
                session
        );
        listView.setAdapter(adapter);

        final NuggetsActivity activity = this;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View view, int index, long listId) {
                // The tapped list position is used directly as an index into the session's nugget
                // array.
                Nugget nugget = session.getNuggets()[index];

                Intent intent = new Intent(activity, NuggetActivity.class);
                intent.putExtra(NuggetActivity.EXTRA_KEY_NUGGET_ID, nugget.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(INSTANCE_STATE_ANALYTICS_TRACKED, true);
    }

    /**
     * Returns the first session with a matching number. Throwing instead of returning null sends
     * an unknown number into onCreate's catch.
     */
    private Session sessionWithNumber(List<Session> sessions, int sessionNumber) {
        for (Session session : sessions) {
            if (sessionNumber == session.getNumber()) {
                return session;
            }
        }

        throw new IllegalArgumentException("Could not find session with number: " + sessionNumber);
    }
}
