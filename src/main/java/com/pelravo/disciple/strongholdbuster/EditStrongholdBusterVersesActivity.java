/*
 * Hosts VersesFragment in the placeholder and acts as its StrongholdBusterProvider, loading the
 * current buster from a new store on each request. An edit event is sent to analytics once per
 * visit: a flag saved with the instance state prevents re-creation from sending it twice. The
 * fragment's verse-count callback is accepted and ignored.
 */
package com.pelravo.disciple.strongholdbuster;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.Analytics;
import com.pelravo.disciple.R;
import com.pelravo.disciple.strongholdbuster.builder.VersesFragment;

/**
 * An activity for editing the Bible verses of a Stronghold Buster
 */
public class EditStrongholdBusterVersesActivity extends AppCompatActivity
        implements VersesFragment.Callbacks, StrongholdBusterProvider {

    /**
     * Bundle key written true in onSaveInstanceState; finding it on re-creation means the edit
     * event was already sent.
     */
    private static final String INSTANCE_STATE_ANALYTICS_TRACKED = "analytics_tracked";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_stronghold_buster_verses);

        // Fresh launches have a null bundle and are tracked; a restored activity with the flag set
        // skips tracking.
        if (savedInstanceState == null || !savedInstanceState.getBoolean(INSTANCE_STATE_ANALYTICS_TRACKED, false)) {
            // Track analytics
            Analytics analytics = new Analytics(this);
            analytics.trackEditStrongholdBusterVerses();
        }

        FragmentManager fragmentManager = getFragmentManager();
        // A new fragment replaces the placeholder contents on every onCreate, including after
        // re-creation.
        Fragment fragment = new VersesFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_placeholder, fragment)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(INSTANCE_STATE_ANALYTICS_TRACKED, true);
    }

    @Override
    public void numberOfVersesChanged(int numberOfVerses) {
        // Not interested in this event
    }

    @Override
    public StrongholdBuster getStrongholdBuster() {
        StrongholdBusterStore strongholdBusterStore = new StrongholdBusterStore(this);
        return strongholdBusterStore.getCurrentStrongholdBuster();
    }

}
