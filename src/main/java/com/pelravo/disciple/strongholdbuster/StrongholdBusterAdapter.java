/*
 * Feeds a ListView with one stronghold buster laid out as fixed sections: a title and text for the
 * lie, a title and one row per Bible reference, then a title and text for the prayer. Row
 * positions are derived in a chain from position 0, using the verse count read once in the
 * constructor, and every row-type check and getView branch relies on that chain. Each of the three
 * row kinds inflates its own layout and keeps a view holder in the view's tag, so recycled rows
 * are rebound without new lookups.
 */
package com.pelravo.disciple.strongholdbuster;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelravo.disciple.R;
import com.pelravo.disciple.bible.BibleReference;
import com.pelravo.disciple.bible.BibleStore;
import com.pelravo.disciple.bible.BibleVerse;

public class StrongholdBusterAdapter extends BaseAdapter {

	private BibleStore mBibleStore;
	private StrongholdBusterStore mStrongholdBusterStore;
	private StrongholdBuster mStrongholdBuster;
	private LayoutInflater mLayoutInflater;

	/**
	 * Cached at construction; if the store's references change, a new adapter is needed for the
	 * positions to match.
	 */
	private int mNumberOfVerses;
	private Context mContext;

	public StrongholdBusterAdapter(Context context, StrongholdBusterStore strongholdBusterStore, StrongholdBuster strongholdBuster, BibleStore bibleStore) {
		mContext = context;
		mStrongholdBusterStore = strongholdBusterStore;
		mStrongholdBuster = strongholdBuster;
		mBibleStore = bibleStore;
		mNumberOfVerses = mStrongholdBusterStore.bibleReferencesForStrongholdBuster(mStrongholdBuster).length;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The prayer is the last row. With 3 references: lie title 0, lie 1, verses title 2,
		// verses 3 to 5, prayer title 6, prayer 7, so the count is 8; with no references it is 5.
		return getPrayerPosition() + 1;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row returns false, so no row can be clicked or selected.
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		if (isSectionTitle(position))
			return 0;
		else if (isBibleVerse(position))
			return 1;
		else
			return 2;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, so a recycled view
		// handed back always carries the holder type its branch casts to.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		if (isBibleVerse(position)) {
			// Verse rows map to references by offset: with the first verse at position 3, position
			// 5 returns index 2.
			return mStrongholdBusterStore.bibleReferencesForStrongholdBuster(mStrongholdBuster)[position - getFirstVersePosition()];
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isSectionTitle(position))
			return getSectionTitleView(position, convertView, parent);
		else if (isBibleVerse(position))
			return getBibleVerseView(position, convertView, parent);
		else
			return getTextView(position, convertView, parent);
	}

	private View getSectionTitleView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SectionTitleViewHolder holder = null;

		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.stronghold_buster_section_title, parent, false);
			holder = new SectionTitleViewHolder(view);
			view.setTag(holder);
		} else {
			// The view type keeps recycled views within one kind, so this tag is a
			// SectionTitleViewHolder.
			holder = (SectionTitleViewHolder) view.getTag();
		}

		if (position == getLieTitlePosition())
			holder.setTitle("THE LIE");
		if (position == getVersesTitlePosition())
			holder.setTitle("VERSES");
		if (position == getPrayerTitlePosition())
			holder.setTitle("PRAYER / DECLARATION");

		return view;
	}

	private View getBibleVerseView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		VerseViewHolder holder = null;

		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.verse_list_item, parent, false);
			holder = new VerseViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (VerseViewHolder) view.getTag();
		}

		// The reference is fetched from the store again and its verse text looked up on each bind.
		BibleReference ref = (BibleReference) getItem(position);
		BibleVerse[] verses = mBibleStore.getVerses(ref);
		holder.setReferenceAndVerses(ref, verses);

		view.setBackgroundColor(Color.WHITE);
		return view;
	}

	private View getTextView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TextViewHolder holder = null;

		if (view == null) {
			// Only the lie and prayer positions reach this method, so one of the two texts is set.
			view = mLayoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			holder = new TextViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (TextViewHolder) view.getTag();
		}

		if (position == getLiePosition())
			holder.setText(mStrongholdBuster.getLie());
		if (position == getPrayerPosition())
			holder.setText(mStrongholdBuster.getPrayer());

		view.setBackgroundColor(Color.WHITE);
		return view;
	}

	private boolean isSectionTitle(int position) {
		return position == getLieTitlePosition() || position == getVersesTitlePosition() || position == getPrayerTitlePosition();
	}

	private boolean isBibleVerse(int position) {
		// With zero references the last position is one below the first, so this range is empty
		// and no row counts as a verse.
		return position >= getFirstVersePosition() && position <= getLastVersePosition();
	}

	private int getLieTitlePosition() {
		return 0;
	}

	private int getLiePosition() {
		return getLieTitlePosition() + 1;
	}

	private int getVersesTitlePosition() {
		return getLiePosition() + 1;
	}

	private int getFirstVersePosition() {
		return getVersesTitlePosition() + 1;
	}

	private int getLastVersePosition() {
		// Example: 3 references give 3 + 3 - 1 = 5.
		return getFirstVersePosition() + mNumberOfVerses - 1;
	}

	private int getPrayerTitlePosition() {
		return getLastVersePosition() + 1;
	}

	private int getPrayerPosition() {
		return getPrayerTitlePosition() + 1;
	}

	private class TextViewHolder {
		private TextView mTextView;

		TextViewHolder(View view) {
			mTextView = view.findViewById(android.R.id.text1);
		}

		void setText(String text) {
			mTextView.setText(text);
		}
	}

	private class VerseViewHolder {
		private TextView mReferenceLabel;
		private TextView mVerseTextLabel;

		VerseViewHolder(View view) {
			mReferenceLabel = view.findViewById(R.id.reference_label);
			mVerseTextLabel = view.findViewById(R.id.verse_text_label);
		}

		void setReferenceAndVerses(BibleReference reference, BibleVerse[] verses) {
			mReferenceLabel.setText(reference.description());
			mVerseTextLabel.setText(new BibleTextFormatter(mContext, verses).format());
		}
	}

	private class SectionTitleViewHolder {
		private TextView mTitleLabel;

		SectionTitleViewHolder(View view) {
			mTitleLabel = view.findViewById(R.id.stronghold_buster_section_title_label);
		}

		void setTitle(String title) {
			mTitleLabel.setText(title);
		}
	}

}
