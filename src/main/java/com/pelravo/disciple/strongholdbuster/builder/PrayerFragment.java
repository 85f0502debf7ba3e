/*
 * Lets the user edit the prayer text of the StrongholdBuster supplied by the host activity, and
 * writes it to the store after every change. Each time the text changes, and once when the view is
 * built, it reports through Callbacks whether the trimmed text is non-empty. The host activity
 * must implement both StrongholdBusterProvider and PrayerFragment.Callbacks, since getActivity()
 * is cast to each.
 */
package com.pelravo.disciple.strongholdbuster.builder;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelravo.disciple.R;
import com.pelravo.disciple.strongholdbuster.StrongholdBuster;
import com.pelravo.disciple.strongholdbuster.StrongholdBusterProvider;
import com.pelravo.disciple.strongholdbuster.StrongholdBusterStore;

public class PrayerFragment extends Fragment implements TextWatcher {

    private EditText mTextField;

    private StrongholdBuster mStrongholdBuster;
    private StrongholdBusterStore mStrongholdBusterStore;

    private Callbacks mCallbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prayer, container, false);

        mTextField = view.findViewById(R.id.prayer_text_field);
        // The saved prayer is loaded before the watcher is added, so filling the field does not
        // save it again.
        mTextField.setText(getStrongholdBuster().getPrayer());
        mTextField.addTextChangedListener(this);

        // Sends the initial validity to the activity before the user types anything.
        validatePrayer();

        return view;
    }

    // Cleanup

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the watcher along with the view so that old views stop saving.
        mTextField.removeTextChangedListener(this);
    }

    // Private API

    private void validatePrayer() {
        String text = mTextField.getText().toString().trim();
        // Text made only of spaces or line breaks is treated as empty and reported as invalid.
        boolean valid = text.length() != 0;
        getCallbacks().prayerValidated(valid);
    }

    private void savePrayer() {
        // The untrimmed text is saved, so whitespace the user typed is kept.
        getStrongholdBusterStore().updatePrayer(getStrongholdBuster(), mTextField.getText().toString());
    }

    private Callbacks getCallbacks() {
        if (mCallbacks == null) {
            mCallbacks = (Callbacks) getActivity();
        }
        return mCallbacks;
    }

    private StrongholdBusterStore getStrongholdBusterStore() {
        if (mStrongholdBusterStore == null) {
            mStrongholdBusterStore = new StrongholdBusterStore(getActivity());
        }
        return mStrongholdBusterStore;
    }

    private StrongholdBuster getStrongholdBuster() {
        if (mStrongholdBuster == null) {
            mStrongholdBuster = ((StrongholdBusterProvider) getActivity()).getStrongholdBuster();
        }
        return mStrongholdBuster;
    }

    // Text change monitor

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Validation comes first, then the save; every keystroke commits a separate Realm
        // transaction.
        validatePrayer();
        savePrayer();
    }

    // Callbacks

    public interface Callbacks {
        void prayerValidated(boolean valid);
    }

}
