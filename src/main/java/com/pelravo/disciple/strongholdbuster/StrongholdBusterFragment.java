/*
 * Shows the current stronghold buster: a header with day progress or a done state, the adapter's
 * lie, verses and prayer below it, and a blank-slate view in place of all this until the buster is
 * prepared. onAttach builds the stores before onCreateView, which wires the buttons, loads the
 * buster and starts a timer that refreshes the day-dependent state at each midnight. The builder
 * and edit screens are started for a result, and on return the buster and adapter are rebuilt. The
 * done button records today's day as complete and, once the whole buster is complete, turns its
 * reminders off.
 */
package com.pelravo.disciple.strongholdbuster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelravo.disciple.Analytics;
import com.pelravo.disciple.R;
import com.pelravo.disciple.bible.BibleStore;
import com.pelravo.disciple.strongholdbuster.builder.StrongholdBusterBuilderActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class StrongholdBusterFragment extends Fragment {

	private static final int REQUEST_CODE_STRONGHOLD_BUSTER_BUILDER = 1;
	private static final int REQUEST_CODE_EDIT_STRONGHOLD_BUSTER = 2;

	private StrongholdBusterStore mStrongholdBusterStore;
	private StrongholdBuster mStrongholdBuster;
	private BibleStore mBibleStore;
	private Analytics mAnalytics;

	private ListView mListView;
	private ProgressView mProgressView;
	private Button mDoneButton;
	private View mDoneView;
	private View mContentView;
	private View mBlankSlateView;

	private StrongholdBusterAdapter mAdapter;

	private Handler mRefreshHandler;
	private Runnable mRefreshRunnable;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		requireActivity().setTitle(getString(R.string.drawer_item_stronghold_buster));
		mAnalytics = new Analytics(context);
		mStrongholdBusterStore = new StrongholdBusterStore(context);
		mBibleStore = new BibleStore(context);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_stronghold_buster, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.action_edit_stronghold_buster);
		// mStrongholdBuster is set by reloadEverything in onCreateView, so the edit item is shown
		// only for a prepared buster.
		item.setVisible(mStrongholdBuster.getPrepared());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_edit_stronghold_buster) {
			Intent intent = new Intent(getActivity(), EditStrongholdBusterActivity.class);
			startActivityForResult(intent, REQUEST_CODE_EDIT_STRONGHOLD_BUSTER);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.fragment_stronghold_buster, container, false);

		mContentView = view.findViewById(R.id.stronghold_buster_content);
		mBlankSlateView = view.findViewById(R.id.stronghold_buster_blank_slate);

		View header = inflater.inflate(R.layout.stronghold_buster_progress, mListView, false);
		mListView = view.findViewById(R.id.stronghold_buster_list_view);
		// ListView wraps the adapter when a header is added, so the adapter's own positions still
		// start at 0 below it.
		mListView.addHeaderView(header);

		mProgressView = header.findViewById(R.id.stronghold_buster_progress_view);
		mDoneView = header.findViewById(R.id.stronghold_buster_done_view);

		Button openBuilderButton = view.findViewById(R.id.stronghold_buster_open_builder_button);
		openBuilderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openStrongholdBusterBuilder();
			}
		});

		Button startNewButton = view.findViewById(R.id.stronghold_buster_start_new_button);
		startNewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openStrongholdBusterBuilder();
			}
		});

		mDoneButton = view.findViewById(R.id.stronghold_buster_done_button);
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				markDayDone();
			}
		});

		// Order matters: the buster and adapter must exist before the UI and the timer read them.
		reloadEverything();
		startDailyRefreshTimer();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the pending midnight callback so it cannot call reloadUI after the views are
		// gone.
		stopDailyRefreshTimer();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both result codes reload regardless of resultCode, so a cancelled builder or edit still
		// rebuilds the adapter.
		if (requestCode == REQUEST_CODE_STRONGHOLD_BUSTER_BUILDER || requestCode == REQUEST_CODE_EDIT_STRONGHOLD_BUSTER) {
			reloadEverything();
		}
	}

	private void openStrongholdBusterBuilder() {
		Intent intent = new Intent(getActivity(), StrongholdBusterBuilderActivity.class);
		startActivityForResult(intent, REQUEST_CODE_STRONGHOLD_BUSTER_BUILDER);
	}

	private void reloadEverything() {
		reloadStrongholdBuster();
		reloadUI();
	}

	/**
	 * Recomputes only the state that depends on today and on completion; it keeps the current
	 * adapter, which is why the midnight timer calls this instead of reloadEverything.
	 */
	private void reloadUI() {
		reloadProgressView();
		toggleBlankSlate();
		toggleButton();
	}

	private void toggleButton() {
		GregorianCalendar today = new GregorianCalendar();
		int currentDay = mStrongholdBusterStore.getCurrentDay(mStrongholdBuster, today);

		// The button is disabled once today's day is recorded or once the whole buster is
		// complete, whichever comes first.
		if (mStrongholdBusterStore.dayComplete(mStrongholdBuster, currentDay) || mStrongholdBusterStore.strongholdBusterComplete(mStrongholdBuster)) {
			mDoneButton.setEnabled(false);
			mDoneButton.setText(getString(R.string.stronghold_buster_done_button_text_complete));
		} else {
			mDoneButton.setEnabled(true);
			mDoneButton.setText(getString(R.string.stronghold_buster_done_button_text_incomplete));
		}
	}

	private void reloadProgressView() {
		if (mStrongholdBusterStore.strongholdBusterComplete(mStrongholdBuster)) {
			mProgressView.setVisibility(View.GONE);
			mDoneView.setVisibility(View.VISIBLE);
		} else {
			mProgressView.setVisibility(View.VISIBLE);
			mDoneView.setVisibility(View.GONE);

			GregorianCalendar today = new GregorianCalendar();
			int currentDay = mStrongholdBusterStore.getCurrentDay(mStrongholdBuster, today);
			boolean currentDayComplete = mStrongholdBusterStore.dayComplete(mStrongholdBuster, currentDay);

			mProgressView.setCurrentDay(currentDay);
			mProgressView.setCurrentDayComplete(currentDayComplete);
		}
	}

	private void toggleBlankSlate() {
		if (mStrongholdBuster.getPrepared()) {
			mContentView.setVisibility(View.VISIBLE);
			mBlankSlateView.setVisibility(View.GONE);
		} else {
			mContentView.setVisibility(View.GONE);
			mBlankSlateView.setVisibility(View.VISIBLE);
		}
	}

	private void reloadStrongholdBuster() {
		// A new adapter is built each time because the adapter caches its verse count.
		mStrongholdBuster = mStrongholdBusterStore.getCurrentOrNewStrongholdBuster();
		mAdapter = new StrongholdBusterAdapter(getContext(), mStrongholdBusterStore, mStrongholdBuster, mBibleStore);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * The same today calendar supplies both the day number and the completion date passed to the
	 * store.
	 */
	private void markDayDone() {
		GregorianCalendar today = new GregorianCalendar();
		int currentDay = mStrongholdBusterStore.getCurrentDay(mStrongholdBuster, today);
		mStrongholdBusterStore.markDayComplete(mStrongholdBuster, today, currentDay);

		mAnalytics.trackStrongholdBusterDayComplete(currentDay);

		if (mStrongholdBusterStore.strongholdBusterComplete(mStrongholdBuster)) {
			// scheduleNotification always cancels the pending reminder alarm first, then sets a
			// new one only if the buster it loads has reminders enabled.
			mStrongholdBusterStore.setRemindersEnabled(mStrongholdBuster, false);
			StrongholdBusterNotificationManager notificationManager = new StrongholdBusterNotificationManager(getActivity());
			notificationManager.scheduleNotification(false);
		}

		reloadProgressView();
		toggleButton();
	}

	private void startDailyRefreshTimer() {
		mRefreshHandler = new Handler();
		mRefreshRunnable = new Runnable() {
			@Override
			public void run() {
				reloadUI();
				// Each run reschedules itself by calling startDailyRefreshTimer, which replaces
				// the handler and runnable fields so stopDailyRefreshTimer removes the latest one.
				startDailyRefreshTimer();
			}
		};

		Calendar now = new GregorianCalendar();
		Calendar nextMidnight = new GregorianCalendar();
		nextMidnight.set(Calendar.HOUR_OF_DAY, 0);
		nextMidnight.set(Calendar.MINUTE, 0);
		nextMidnight.set(Calendar.SECOND, 0);
		nextMidnight.add(Calendar.DATE, 1);

		// Example: at 22:30 the target is today's date at 00:00:00 plus one day, so the delay is
		// 1.5 hours, 5,400,000 ms.
		long delay = nextMidnight.getTimeInMillis() - now.getTimeInMillis();
		mRefreshHandler.postDelayed(mRefreshRunnable, delay);
	}

	private void stopDailyRefreshTimer() {
		if (mRefreshHandler != null) {
			mRefreshHandler.removeCallbacks(mRefreshRunnable);
		}
	}

}
