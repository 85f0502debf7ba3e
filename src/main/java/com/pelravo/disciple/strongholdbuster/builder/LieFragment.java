/*
 * Lets the user edit the lie text of the StrongholdBuster supplied by the host activity, and saves
 * it to the store after every change. After each edit, and once when the view is built, it tells
 * the activity through Callbacks whether the trimmed text is non-empty. The host activity must
 * implement both StrongholdBusterProvider and LieFragment.Callbacks, because the getters cast
 * getActivity() to them.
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

public class LieFragment extends Fragment implements TextWatcher {

    private EditText mTextField;

    private StrongholdBuster mStrongholdBuster;
    private StrongholdBusterStore mStrongholdBusterStore;

    private Callbacks mCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lie, container, false);

        mTextField = view.findViewById(R.id.lie_text_field);
        // The stored text is filled in before the listener is attached, so loading it does not
        // trigger a save.
        mTextField.setText(getStrongholdBuster().getLie());
        mTextField.addTextChangedListener(this);

        // Reports the initial state at once, so the activity knows from the start whether the
        // saved lie is valid.
        validateLie();

        return view;
    }

    // Cleanup

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the watcher so that a destroyed view no longer triggers validation or saves.
        mTextField.removeTextChangedListener(this);
    }

    // Private API

    private void validateLie() {
        String text = mTextField.getText().toString().trim();
        // Whitespace-only text counts as invalid; for example, "  " trims to an empty string.
        boolean valid = text.length() != 0;
        getCallbacks().lieValidated(valid);
    }

    private void saveLie() {
        // Saves the raw text including any surrounding whitespace; only validation trims it.
        getStrongholdBusterStore().updateLie(getStrongholdBuster(), mTextField.getText().toString());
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
        // Validation runs before the save on each change, and each save commits its own Realm
        // transaction.
        validateLie();
        saveLie();
    }

    // Callbacks

    public interface Callbacks {
        void lieValidated(boolean valid);
    }

}
