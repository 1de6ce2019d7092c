package com.lorlezo.registration;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.registration.dialog.ChangePasswordDialog;
import app.registration.dialog.ForgotPasswordDialog;
import app.registration.dialog.RegisterDialog;

import com.lorlezo.ddddd.R;

/**
 * Hosts the registration dialogs for DungeonActivity (request 10002) when Play services are
 * missing. DungeonActivity reads result code 0 as success and takes the account from the extra
 * "userID"; every other way out gives a code that is not 0. The register dialog offers the
 * forgot-password and change-password dialogs; the activity ends when the last dialog closes.
 */
public class RegisterActivity extends Activity {

    private Dialog dialog;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // RESULT_CANCELED is 0, which DungeonActivity takes for success, so the default is 1.
        setResult (RESULT_FIRST_USER);
        showRegisterDialog ();
    }

    public void showRegisterDialog () {
        Dialog register = new RegisterDialog (this);
        offer (register, R.id.forgotPasswordLink, true);
        offer (register, R.id.changePasswordLink, false);
        show (register);
    }

    /**
     * The button opens the other dialog before this one is dismissed, as ForgotPasswordDialog does
     * on its way back to registration.
     */
    private void offer (final Dialog from, int buttonId, final boolean forgot) {
        from.findViewById (buttonId).setOnClickListener (new View.OnClickListener () {
                public void onClick (View v) {
                    show (forgot ? new ForgotPasswordDialog (RegisterActivity.this) : new ChangePasswordDialog (RegisterActivity.this));
                    from.dismiss ();
                }
            }
        );
    }

    /**
     * Only the dismissal of the dialog shown last ends the activity.
     */
    private void show (Dialog next) {
        dialog = next;
        next.setOnDismissListener (new DialogInterface.OnDismissListener () {
                public void onDismiss (DialogInterface d) {
                    if (d == dialog && !isFinishing ()) {
                        finish ();
                    }
                }
            }
        );
        next.show ();
    }

    /**
     * Called by the dialogs on success, just before they finish the activity.
     */
    public void onRegistered (String account, String token) {
        setResult (0, new Intent ().putExtra ("userID", account));
    }

    @Override
    protected void onDestroy () {
        dialog.dismiss ();
        super.onDestroy ();
    }
}
