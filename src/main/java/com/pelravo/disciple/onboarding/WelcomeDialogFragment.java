/*
 * Shows a welcome dialog with no title that offers to open SessionsSetupActivity to set reminders,
 * or to dismiss. Any close through dismiss() marks setup as complete in UserStore. When the setup
 * screen returns RESULT_OK the dialog dismisses itself; any other result leaves it open.
 */
package com.pelravo.disciple.onboarding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelravo.disciple.R;
import com.pelravo.disciple.UserStore;

public class WelcomeDialogFragment extends DialogFragment {
    /**
     * Checked in onActivityResult to recognise the result of the setup screen.
     */
    private static final int REQUEST_CODE_SESSIONS_SETUP = 1;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Must be requested before the dialog's content is set, which happens after onCreateDialog
        // returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_welcome, container, false);

        Button remindersButton = view.findViewById(R.id.welcome_dialog_reminders_button);
        remindersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRemindersSetup();
            }
        });

        Button dismissButton = view.findViewById(R.id.welcome_dialog_dismiss_button);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as backing out of the setup screen, leaves the dialog open so the
        // user can choose again.
        if (requestCode == REQUEST_CODE_SESSIONS_SETUP && resultCode == Activity.RESULT_OK) {
            dismiss();
        }
    }

    private void openRemindersSetup() {
        Intent intent = new Intent(getActivity(), SessionsSetupActivity.class);

        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_SESSIONS_SETUP);
    }

    @Override
    public void dismiss() {
        // Setup is flagged complete before the dialog closes, whether the user set reminders or
        // just dismissed it.
        UserStore userStore = new UserStore(getActivity());
        userStore.setSetupComplete();

        super.dismiss();
    }
}
