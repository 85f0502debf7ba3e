/*
 * Hosts LieFragment in the placeholder and acts as its StrongholdBusterProvider, loading the
 * current buster from a new store on each request. An edit event is sent to analytics once per
 * visit: a flag saved in the instance state stops a re-created activity from sending it again. The
 * fragment's validation callback is accepted and ignored.
 */
package com.pelravo.disciple.strongholdbuster;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.Analytics;
import com.pelravo.disciple.R;
import com.pelravo.disciple.strongholdbuster.builder.LieFragment;

/**
 * An activity for editing the lie of a Stronghold Buster
 */
public class EditStrongholdBusterLieActivity extends AppCompatActivity
        implements LieFragment.Callbacks, StrongholdBusterProvider {

    /**
     * Bundle key written in onSaveInstanceState; finding it true on re-creation, for example after
     * rotation, means the edit event was already tracked.
     */
    private static final String INSTANCE_STATE_ANALYTICS_TRACKED = "analytics_tracked";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_stronghold_buster_lie);

        // A fresh launch has a null bundle and is tracked; a restored bundle carries the flag true
        // and skips tracking.
        if (savedInstanceState == null || !savedInstanceState.getBoolean(INSTANCE_STATE_ANALYTICS_TRACKED, false)) {
            // Track analytics
            Analytics analytics = new Analytics(this);
            analytics.trackEditStrongholdBusterLie();
        }

        FragmentManager fragmentManager = getFragmentManager();
        // A new fragment replaces whatever the placeholder holds on every onCreate, including
        // re-creation.
        Fragment fragment = new LieFragment();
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
    public void lieValidated(boolean valid) {
        // Not interested in this event
    }

    @Override
    public StrongholdBuster getStrongholdBuster() {
        StrongholdBusterStore strongholdBusterStore = new StrongholdBusterStore(this);
        return strongholdBusterStore.getCurrentStrongholdBuster();
    }

}
