/*
 * Hosts the devotionals list and opens a DevotionalActivity for the tapped row. The store is
 * created in onAttach, before onCreateView hands it to the adapter, and its Realm is closed in
 * onDetach. The adapter is rebound in onResume, so a devotional read in the opened screen loses
 * its unread marker on return.
 */
package com.pelravo.disciple.devotionals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelravo.disciple.R;

public class DevotionalsFragment extends Fragment {

    private DevotionalsAdapter mAdapter;
    private DevotionalsStore mStore;
    private String TAG = "DevotionalsFragment";

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        requireActivity().setTitle(getString(R.string.drawer_item_devotionals));

        mStore = new DevotionalsStore(context);
        // Calling getDevotionals here also opens the store's Realm when the fragment attaches.
        Log.d(TAG, "onAttach: " + mStore.getDevotionals().size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_devotionals, container, false);
        ListView listView = view.findViewById(R.id.devotionals_list);

        mAdapter = new DevotionalsAdapter(getActivity(), mStore);

        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDevotional(position);
            }
        });

        return view;
    }

    private void openDevotional(int position) {
        // The position indexes the adapter's list, the one on screen.
        Devotional devotional = (Devotional) mAdapter.getItem(position);

        Intent intent = new Intent(getActivity(), DevotionalActivity.class);

        // Only the id is passed; the activity looks the devotional up again in its own store.
        intent.putExtra(DevotionalActivity.EXTRA_KEY_DEVOTIONAL_ID, devotional.getId());

        startActivity(intent);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the Realm that the store opened lazily and that the adapter uses for its read
        // checks on every bind.
        mStore.getRealm().close();
    }

    @Override
    public void onResume() {
        super.onResume();

        mAdapter.notifyDataSetChanged();
    }
}
