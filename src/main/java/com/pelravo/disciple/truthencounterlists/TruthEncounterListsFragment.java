/*
 * Lists every truth encounter list by title and opens the tapped one in
 * TruthEncounterListActivity. The lists are loaded from ContentStore each time the view is
 * created. An array of titles is built in the same order as the loaded list, so a tapped position
 * maps straight back to its list object. Only the list id travels in the intent, and the activity
 * reloads the list by that id. If loading fails, the inflated layout is returned with no adapter,
 * so the screen stays empty.
 */
package com.pelravo.disciple.truthencounterlists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelravo.disciple.R;
import com.pelravo.disciple.course.ContentStore;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class TruthEncounterListsFragment extends Fragment {
    private static final String LOG_TAG = TruthEncounterListsFragment.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_key_lists, container, false);

        ContentStore contentStore = new ContentStore(getContext());
        List<TruthEncounterList> truthEncounterLists;
        try {
            truthEncounterLists = contentStore.getTruthEncounterLists();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error loading truth encounter lists");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // No adapter is set on this path, so the ListView shows no rows.
            return fragmentView;
        }

        // keyListTitles[i] mirrors truthEncounterLists.get(i), and the click handler relies on
        // this; for example, tapping row 2 opens truthEncounterLists.get(2).
        String[] keyListTitles = new String[truthEncounterLists.size()];
        for (int i = 0; i < truthEncounterLists.size(); i++) {
            TruthEncounterList truthEncounterList = truthEncounterLists.get(i);
            keyListTitles[i] = truthEncounterList.getTitle();
        }

        ListView listView = fragmentView.findViewById(R.id.key_lists_list);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, keyListTitles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TruthEncounterList truthEncounterList = truthEncounterLists.get(position);
                openTruthEncounterList(truthEncounterList);
            }
        });

        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The title is set when the fragment attaches, before its view is created, so the host
        // shows it even if loading later fails.
        requireActivity().setTitle(getString(R.string.drawer_item_key_lists));
    }

    /**
     * Passes only the id; TruthEncounterListActivity finishes itself if no list with that id can
     * be loaded.
     */
    private void openTruthEncounterList(TruthEncounterList truthEncounterList) {
        Intent intent = new Intent(getActivity(), TruthEncounterListActivity.class);
        intent.putExtra(TruthEncounterListActivity.EXTRA_KEY_TRUTH_ENCOUNTER_LIST_ID, truthEncounterList.getId());

        startActivity(intent);
    }
}
