/*
 * Shows one past stronghold buster. It reads the buster's id from the launching intent, finds that
 * buster in the store and passes it, with the store and a Bible store, to StrongholdBusterAdapter,
 * which fills the list.
 */
package com.pelravo.disciple.strongholdbuster;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.R;
import com.pelravo.disciple.bible.BibleStore;

/**
 * An activity for viewing the details of a previous Stronghold Buster
 */
public class PreviousStrongholdBusterActivity extends AppCompatActivity {

    /**
     * Intent extra key that PreviousStrongholdBustersActivity fills with the chosen buster's id.
     */
    public static final String EXTRA_KEY_STRONGHOLD_BUSTER_ID = "stronghold_buster_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_stronghold_buster);

        // Without the extra the id defaults to 0, and that value is passed to find unchanged.
        int strongholdBusterId = getIntent().getIntExtra(EXTRA_KEY_STRONGHOLD_BUSTER_ID, 0);

        StrongholdBusterStore strongholdBusterStore = new StrongholdBusterStore(this);
        StrongholdBuster strongholdBuster = strongholdBusterStore.find(strongholdBusterId);
        BibleStore bibleStore = new BibleStore(this);

        ListView listView = findViewById(R.id.stronghold_buster_list_view);
        listView.setAdapter(
                new StrongholdBusterAdapter(this, strongholdBusterStore, strongholdBuster, bibleStore));

    }

}
