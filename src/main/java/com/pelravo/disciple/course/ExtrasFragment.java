/*
 * Shows the course extras in a vertical list with a buy button, and decides on each tap whether to
 * play an extra's film or open the paywall. Extras are loaded once in onCreate and shared by
 * reference with the adapter built in onCreateView, which calls back into onWatchFilmButtonClick.
 * The buy button is found in onCreateView, and its visibility is recomputed from the user store
 * there and on every resume, so a purchase made on the paywall screen hides it when the user
 * returns.
 */
package com.pelravo.disciple.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelravo.disciple.PaywallActivity;
import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

public class ExtrasFragment extends Fragment implements ExtrasAdapter.Events {
    private static final String LOG_TAG = ExtrasFragment.class.getName();

    /**
     * Starts as an empty list so that, if loading fails in onCreate, the adapter still gets a
     * non-null list and simply shows no rows.
     */
    private List<Extra> mExtras = new ArrayList<Extra>();

    private UserStore mUserStore;

    private Button mBuyButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        mUserStore = new UserStore(activity);
        ContentStore contentStore = new ContentStore(activity);
        try {
            // Any exception from the content store is logged and reported to Crashlytics rather
            // than rethrown, which leaves the list empty.
            mExtras = contentStore.getExtras();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error loading extras from content store");
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs after onCreateView, so mBuyButton is set by now. The payment check comes
        // second and overwrites the full-access result, so the payment flag alone determines the
        // final visibility.
        if (mUserStore.getUserHasFullAccess()) {
            mBuyButton.setVisibility(View.GONE);
        } else {
            mBuyButton.setVisibility(View.VISIBLE);
        }

        if (mUserStore.getPayment()) {
            mBuyButton.setVisibility(View.GONE);
        } else {
            mBuyButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extras, container, false);

        // The adapter receives the same mExtras list, so it shows whatever onCreate loaded.
        ExtrasAdapter adapter = new ExtrasAdapter(getActivity(), this, R.layout.extra_list_item, mExtras);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recyclerView = view.findViewById(R.id.extras_list);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        mBuyButton = view.findViewById(R.id.extras_buy_button);
        mBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentPaywall();
            }
        });

        if (mUserStore.getPayment()) {
            mBuyButton.setVisibility(View.GONE);
        } else {
            mBuyButton.setVisibility(View.VISIBLE);
        }


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Runs on every attach, so the host activity's title shows the extras heading whenever
        // this fragment is added.
        requireActivity().setTitle(getString(R.string.drawer_item_extras));
    }

    private void presentPaywall() {
        Intent intent = new Intent(getActivity(), PaywallActivity.class);
        startActivity(intent);
    }

    @Override
    public void onWatchFilmButtonClick(Extra extra) {
        boolean hasPayment = mUserStore.getPayment();
        boolean extraRequiresPayment = extra.getPaywall();
        boolean userHasFullAccess = mUserStore.getUserHasFullAccess();

        // The paywall opens only when all three hold: no recorded payment, a paywalled extra, and
        // no full access. For example, a paywalled extra still plays for a user who has full
        // access but no payment.
        if (!hasPayment && extraRequiresPayment && !userHasFullAccess) {
            presentPaywall();
        } else {
            // The player receives the extra's video id, the user's token and the extra's title
            // under these string keys.
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            intent.putExtra("video_id", extra.getVideoId());
            intent.putExtra("token", mUserStore.getToken());
            intent.putExtra("title", extra.getTitle());
            startActivity(intent);
        }
    }
}
