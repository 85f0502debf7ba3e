/*
 * Lists the previous stronghold busters read from the store. Tapping a row opens the detail screen
 * for that buster, passing only its id in an intent extra.
 */
package com.pelravo.disciple.strongholdbuster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelravo.disciple.R;

public class PreviousStrongholdBustersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_stronghold_busters);

        StrongholdBusterStore strongholdBusterStore = new StrongholdBusterStore(this);
        // Final so the click listener can index it; a list position equals an array index because
        // the adapter is built from this same array.
        final StrongholdBuster[] previousStrongholdBusters =
                strongholdBusterStore.getPreviousStrongholdBusters();

        PreviousStrongholdBustersAdapter adapter = new PreviousStrongholdBustersAdapter(
                this, R.layout.previous_stronghold_buster_list_item, previousStrongholdBusters);
        ListView listView = findViewById(R.id.previous_stronghold_busters_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openStrongholdBuster(previousStrongholdBusters[position]);
            }
        });
    }

    private void openStrongholdBuster(StrongholdBuster strongholdBuster) {
        Intent intent = new Intent(this, PreviousStrongholdBusterActivity.class);
        // Only the id travels; the detail screen loads the buster from the store again by that id.
        intent.putExtra(PreviousStrongholdBusterActivity.EXTRA_KEY_STRONGHOLD_BUSTER_ID, strongholdBuster.getId());
        startActivity(intent);
    }

}
