/*
 * Course screen listing every session from ContentStore. onCreate loads the sessions, and
 * onCreateView, which the fragment lifecycle runs afterwards, builds the list with a
 * SessionsAdapter that reports button taps back to this fragment. onCreateView also stores in
 * UserStore a video token chosen by the current course, and the starter film handler later reads
 * that token back to pass it to the video player. The nuggets handler opens NuggetsActivity for
 * the tapped session's number.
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

import com.pelravo.disciple.Course;
import com.pelravo.disciple.PaywallActivity;
import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;

import java.util.ArrayList;
import java.util.List;

public class CourseFragment extends Fragment implements SessionsAdapter.Events {
    private static final String LOG_TAG = CourseFragment.class.getName();

    private UserStore mUserStore;
    private ContentStore mContentStore;

    private RecyclerView mRecyclerView;
    private Button mBuyButton;

    /**
     * Starts empty, so the adapter still gets a list if loading sessions fails.
     */
    private List<Session> mSessions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();

        mUserStore = new UserStore(activity);
        mContentStore = new ContentStore(activity);

        Log.d("CourseFragment", "onCreate: " + mUserStore.getPayment());

        // A load failure is logged and the list then shows no sessions.
        try {
            mSessions = mContentStore.getSessions();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error loading sessions");
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_course, container, false);

        mBuyButton = root.findViewById(R.id.course_buy_button);
        mBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CourseFragment", "onClick: " + mUserStore.getPayment());
                // Opens the paywall only when UserStore reports no payment.
                if (!mUserStore.getPayment()) {
                    presentPaywall();
                }
            }
        });

        Log.d("CourseFragment", "onCreateView: " + mUserStore.getPayment());

        // The button is hidden right after its listener is attached, so it stays out of the layout
        // unless something makes it visible again.
        mBuyButton.setVisibility(View.GONE);

        String token;

        // The token depends only on which course is current, and it is stored before any list
        // button can be tapped.
        if (Course.getCurrent() == Course.DISCIPLE) {
            token = "YOUR_DISCIPLE_VIDEO_TOKEN";
        } else {
            token = "YOUR_OTHER_COURSE_VIDEO_TOKEN";
        }

         mUserStore.setToken(token);

        // Passing this fragment as the listener routes the starter film and nuggets buttons to the
        // handlers below.
        SessionsAdapter adapter = new SessionsAdapter(getActivity(), this, R.layout.session_list_item, mSessions);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        mRecyclerView = (RecyclerView)root.findViewById(R.id.course_list);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("CourseFragment", "onResume: " + mUserStore.getPayment());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Sets the host activity's title when the fragment is attached, before its views exist.
        FragmentActivity activity = requireActivity();
        activity.setTitle(getString(R.string.drawer_item_course));
    }

    private void presentPaywall() {
        FragmentActivity activity = getActivity();
        Intent intent = new Intent(activity, PaywallActivity.class);

        startActivity(intent);
    }

    @Override
    public void onStarterFilmButtonClick(Session session) {
        Log.d(LOG_TAG, "onStarterFilmButtonClick:getVideoId\t\t" + session.getVideoId() + "\t\tgetPayment\t\t" + mUserStore.getPayment());

        // Plays the session's starter video with the token stored in onCreateView and a fixed
        // teaser title.
        FragmentActivity activity = getActivity();
        Intent intent = new Intent(activity, VideoPlayerActivity.class);

        intent.putExtra("video_id", session.getVideoId());
        intent.putExtra("token", mUserStore.getToken());
        intent.putExtra("title", getString(R.string.title_teaser_video));

        startActivity(intent);
    }

    @Override
    public void onNuggetsButtonClick(Session session) {
        FragmentActivity activity = getActivity();
        Intent intent = new Intent(activity, NuggetsActivity.class);

        intent.putExtra("session_number", session.getNumber());

        startActivity(intent);
    }

    private boolean userCanAccess(Session session) {
        return  (mUserStore.getUserHasFullAccess() || !session.getPaywall());
    }
}
