/*
 * Runs a password reset in three panels. The request panel takes an email and sends
 * requestPasswordReset. The new-password panel takes the emailed code and a new password and sends
 * resetPassword. The done panel confirms the change. Each request runs on its own thread and posts
 * its outcome to the UI thread, where showPasswordChangeResult or onResult hides the progress
 * panel and shows the next panel or the same one again. The email typed in the first stage stays
 * in emailField and is reused in the second, and a separate button switches to the register
 * dialog.
 */
package app.registration.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import contract.IdResources;
import contract.LayoutResources;
import contract.RegistrationResult;
import contract.StringResources;
import registration.RegistrationException;

import java.util.regex.Pattern;

public class ForgotPasswordDialog extends AbstractRegisterDialog {

    private EditText confirmField;
    
    public ForgotPasswordDialog (Activity activity) {
        super (activity);
        setContentView (LayoutResources.forgotPasswordDialog);
    }
    
    private void setupCloseButton () {
        // Inside the listener, this refers to the listener, so the dialog is captured first.
        final Dialog dialog = this;
        ((Button) findViewById (IdResources.registerButton)).setOnClickListener (
            new View.OnClickListener () {
                public void onClick (View v) {
                    // The register dialog is shown before this one is dismissed.
                    activity.showRegisterDialog ();
                    dialog.dismiss ();
                }
            }
        );                
    }

    private void setupResetButton () {
        ((Button) findViewById (IdResources.resetButton)).setOnClickListener (new View.OnClickListener () {
                public void onClick (View v) {
                    hideKeyboard(v);                             
                    emailField.setError (null);                     
                    String email = emailField.getText ().toString ();
                    // Only the email is checked here; a bad address leaves the request panel open
                    // with an error.
                    if (!emailPattern.matcher (email).matches ()) {
                        emailField.setError (activity.getString (StringResources.invalidEmail));
                    }
                    else {
                        showMessage (StringResources.sendingResetEmail);
                        findViewById (IdResources.resetRequestPanel).setVisibility (View.GONE);
                        sendResetEmail (email);
                    }
                }
            }
        );                
    }

    private void submitPasswordChange (final String email, final String password, final String token) {
        Thread thread = new Thread () {
                public void run () {
                    // Left at 1 when resetPassword throws, which onResult shows as verifyFailed.
                    int result = 1;
                    try {
                        result = client.resetPassword (email, password, token);
                    } catch (RegistrationException e) {
                    }                
                    // The int code is wrapped with a null account and token so the shared onResult
                    // can take it; onResult here reads only the code.
                    final RegistrationResult fresult = new RegistrationResult (result, null, null);
                    activity.runOnUiThread (
                        new Runnable () {
                            public void run () {
                                onResult (fresult);                                    
                            }
                        }
                    );
                }
            };
        thread.start ();                    
    }
    
    private void showPasswordChangeResult (int result) {
        hideProgress ();
        // Handles the outcome of sendResetEmail. Code 0 opens the new-password panel, and any
        // other code returns to the request panel to try again.
        switch (result) {
        case 0:
            showTitle (StringResources.resetEmailSentTitle);            
            findViewById (IdResources.newPasswordPanel).setVisibility (View.VISIBLE);
            break;
        default:
            showTitle (StringResources.resetPasswordTitle);            
            findViewById (IdResources.resetRequestPanel).setVisibility (View.VISIBLE);
        }        
    }
    
    private void sendResetEmail (final String email) {
        Thread thread = new Thread () {
                public void run () {
                    int result = 1;
                    try {
                        // The return value of requestPasswordReset is not used; result becomes 0
                        // only when the call returns without throwing.
                        client.requestPasswordReset (email);
                        result = 0;
                    } catch (RegistrationException e) {
                    }                
                    final int fresult = result;
                    activity.runOnUiThread (
                        new Runnable () {
                            public void run () {
                                showPasswordChangeResult (fresult);                                    
                            }
                        }
                    );
                }
            };
        thread.start ();                    
    }
            
    /**
     * Replaces the inherited verify handler. This one listens on the new-password button and sends
     * the reset instead of a verification.
     */
    @Override
    protected void setupSubmitButton () {
        ((Button) findViewById (IdResources.newPasswordButton)).setOnClickListener (new View.OnClickListener () {
                public void onClick (View v) {
                    hideKeyboard(v);                             
                    boolean valid = true;
                    passwordField.setError (null);                     
                    confirmField.setError (null);                     
                    String password = passwordField.getText ().toString ();
                    String pwconfirm = confirmField.getText ().toString ();
                    // The confirmation is only compared once the password has at least eight
                    // characters. For example, a five-letter password gives passwordTooShort and
                    // no error on confirmField.
                    if (password.length () < 8) {
                        passwordField.setError (activity.getString (StringResources.passwordTooShort));
                        valid = false;
                    }
                    else if (!password.equals (pwconfirm)) {
                        confirmField.setError (activity.getString (StringResources.passwordsDiffer));
                        valid = false;
                    }
                    // The code check runs even when a password check failed, so both errors can
                    // show together.
                    String name = nameField.getText ().toString ();
                    if (name.isEmpty()) {
                        nameField.setError (activity.getString (StringResources.resetCodeRequired));
                        valid = false;
                    }
                    
                    if (valid) {
                        String email = emailField.getText ().toString ();
                        showMessage (StringResources.changingPassword);
                        findViewById (IdResources.newPasswordPanel).setVisibility (View.GONE);
                        // The code from nameField is passed as the token argument.
                        submitPasswordChange (email, password, name);
                    }
                }
            }
        );        
    }

    @Override
    protected void onResult (RegistrationResult result) {
        hideProgress ();
        // Code 0 shows the done panel. Code 5 marks the code as invalid, anything else shows
        // verifyFailed, and both reopen the new-password panel for another try.
        switch (result.getCode ()) {
        case 0:
            showTitle (StringResources.passwordChangedTitle);            
            findViewById (IdResources.resetDonePanel).setVisibility (View.VISIBLE);
            break;
        case 5:
            errorText.setText (StringResources.invalidCode);
            findViewById (IdResources.newPasswordPanel).setVisibility (View.VISIBLE);
            break;
        default:
            errorText.setText (StringResources.verifyFailed);
            findViewById (IdResources.newPasswordPanel).setVisibility (View.VISIBLE);
            break;
        }
    }

    @Override    
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setCanceledOnTouchOutside (false);
        // Only the request panel starts visible; the others are revealed as each stage completes.
        findViewById (IdResources.resetRequestPanel).setVisibility (View.VISIBLE);
        findViewById (IdResources.progressPanel).setVisibility (View.GONE);
        findViewById (IdResources.newPasswordPanel).setVisibility (View.GONE);
        findViewById (IdResources.resetDonePanel).setVisibility (View.GONE);

        confirmField = findViewById (IdResources.confirmPasswordField);
        nameField = findViewById (IdResources.codeField);
        // This is the same pattern the base constructor already compiled, so email checks behave
        // as in the other dialogs.
        emailPattern = Pattern.compile (".+[@].+[.].+");
        showTitle (StringResources.resetPasswordTitle);
        setupResetButton ();
        // Binds the override above to the new-password button, not the base verify handler.
        setupSubmitButton ();
        setupCloseButton ();
        // Each panel has its own cancel or close button, and all of them just dismiss the dialog.
        setupCancelButton ((Button) findViewById (IdResources.resetCancelButton));
        setupCancelButton ((Button) findViewById (IdResources.cancelButton));
        setupCancelButton ((Button) findViewById (IdResources.closeButton));
    }
}
