/*
 * Shows a settings screen whose change-password row opens a modal dialog with current, new and
 * confirmation fields. Each time the dialog opens, the four fields are rebound to its views. A
 * watcher on the confirmation field keeps an error on its layout while the two new passwords
 * differ. The OK button checks passwordsInvalid, which also reads that error, and only then sends
 * a PasswordRequest. The dialog closes only on success or Cancel.
 */
package app.hanson.college.fragments.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.net.callback.AuthCallback;
import app.base.core.config.ApiConfig;
import app.network.PasswordRequest;
import app.hanson.college.R;

public class ChangePasswordFragment extends Fragment {
    /**
     * These are reassigned to the newest dialog's views each time the dialog opens, and are null
     * before the first time.
     */
    TextInputEditText currentPassword;
    TextInputEditText newPassword;
    TextInputEditText confirmPassword;
    TextInputLayout confirmPasswordLayout;

    public ChangePasswordFragment() {
    }

    private void bindViews(View view) {
        currentPassword = view.findViewById(R.id.current_password);
        newPassword = view.findViewById(R.id.new_password);
        confirmPassword = view.findViewById(R.id.confirm_password);
        confirmPasswordLayout = view.findViewById(R.id.dialog_confirm_password_input_layout);

        // Runs after edits to the confirmation field only; the error it sets is read later by
        // passwordsInvalid.
        confirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears any earlier error first so the checks below start fresh; setError turns
                // the display back on. Example: new "abcde" with confirm "abcd" shows the error,
                // and typing "e" clears it.
                confirmPasswordLayout.setErrorEnabled(false);

                if (confirmPassword.getText().length() > newPassword.getText().length())
                {
                    confirmPasswordLayout.setError("Passwords must to be the same");
                }

                if (!String.valueOf(newPassword.getText()).equals(String.valueOf(confirmPassword.getText())))
                {
                    confirmPasswordLayout.setError("Passwords must to be the same");
                }
            }
        });
    }

    private void showChangePasswordDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.modal_change_password, null);

        bindViews(view);

        builder.setView(view);
        // Back presses and outside touches do nothing, so only Cancel or a successful change
        // closes the dialog.
        builder.setCancelable(false);

        // The listeners are null here and set in onShow, which keeps OK from closing the dialog
        // automatically. The dialog therefore stays open when validation fails or the request
        // errors. The buttons only exist once the dialog is shown, hence the OnShowListener.
        builder.setPositiveButton("Ok", null);
        builder.setNegativeButton("Cancel", null);

        final Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                final AlertDialog alertDialog =  (AlertDialog) dialog;

                Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The request is sent only when the passwords are valid.
                        if (!passwordsInvalid()) {
                            // The confirmation text is sent as the new password, since validation
                            // has already required it to equal the new field.
                            PasswordRequest passwordRequest = new PasswordRequest(
                                    ApiConfig.userId,
                                    String.valueOf(currentPassword.getText()),
                                    String.valueOf(confirmPassword.getText()),
                                    getContext(),
                                    new AuthCallback() {
                                        @Override
                                        public void onError(Exception e) {
                                            // On error only a toast appears, and the dialog stays
                                            // open for another try.
                                            Toast.makeText(getContext(), "TRY AGAIN", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onSuccess(String response) {
                                            Toast.makeText(getContext(), "PASSWORD HAS BEEN CHANGED", Toast.LENGTH_SHORT).show();
                                            dialog.cancel();
                                        }
                                    });
                            passwordRequest.send();
                        }
                    }
                });

                Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
            }
        });
        dialog.show();
    }

    // Returns true when the entered passwords are not valid
    private boolean passwordsInvalid() {
        String descr = null;
        // Worked traces: current "a" is rejected here. Current "secret" with new and confirm "abc"
        // fails the length test and returns true without logging. "abcde" in both fields with no
        // layout error returns false. "abcde" against "abcdf" is rejected as different.
        if (currentPassword.getText().length()<=1) {
            descr = "password.getText().length()<=0";
        }
        else if (newPassword.getText().length()>= 5 || confirmPassword.getText().length()>= 5) {

            if (!String.valueOf(newPassword.getText()).equals(String.valueOf(confirmPassword.getText()))) {
                descr = "!new_password.getText().equals(confirm_password.getText())";
            }
            else if (!TextUtils.isEmpty(confirmPasswordLayout.getError())){
                descr = "!TextUtils.isEmpty(confirm_password_l.getError())";
            }
            else {
                return false;
            }
        } else {
            return true;
        }
        // Logs which check failed; the short-password branch above returns without logging.
        Log.e("Descr", descr);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        LinearLayout changePasswordRow = rootView.findViewById(R.id.change_password);
        // Tapping the row builds a fresh dialog each time.
        changePasswordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangePasswordDialog(view);
            }
        });

        return rootView;
    }
}
