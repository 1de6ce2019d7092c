/*
 * Drives a two-stage password change. First, a form with email, token, new password and
 * confirmation is checked locally, sent with changePassword on a background thread, and on success
 * replaced by the verify panel. There, the inherited verify button sends the email and code
 * through submitCredentials, and onResult finishes the activity once the code is accepted. An
 * error at either stage brings back the panel that was hidden so the user can retry, with a
 * message in statusText or errorText.
 */
package app.registration.dialog;

import android.app.Activity;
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

public class ChangePasswordDialog extends AbstractRegisterDialog {

    /**
     * Bound to the token field, not to a second password.
     */
    private EditText passwordField2;
    private EditText confirmField;
    private Pattern passwordPattern;
    
    public ChangePasswordDialog (Activity activity) {
        super (activity);
        setContentView (LayoutResources.changePasswordDialog);
    }
    
    private void setupSubmitButton2 () {
        ((Button) findViewById (IdResources.changePasswordButton)).setOnClickListener (new View.OnClickListener () {
                public void onClick (View v) {
                    hideKeyboard(v);                             
                    emailField.setError (null);                     
                    passwordField2.setError (null);                     
                    passwordField.setError (null);                     
                    confirmField.setError (null);                     
                    // Every check runs before valid is read, so all faulty fields show their
                    // errors at once.
                    boolean valid = true;
                    String email = emailField.getText ().toString ();
                    if (!emailPattern.matcher (email).matches ()) {
                        emailField.setError (activity.getString (StringResources.invalidEmail));
                        valid = false;
                    }
                    
                    String token = passwordField2.getText ().toString ();
                    // Length is tested first and the pattern only when the length passes: abc gets
                    // only tokenTooShort, abc-1234 gets tokenInvalidCharacters, and abc12345
                    // passes.
                    if (token.length () < 8) {
                        passwordField2.setError (activity.getString (StringResources.tokenTooShort));
                        valid = false;
                    } else if (!passwordPattern.matcher (token).matches ()) {
                        passwordField2.setError (activity.getString (StringResources.tokenInvalidCharacters));
                        valid = false;
                    }
                    
                    String password = passwordField.getText ().toString ();
                    String pwconfirm = confirmField.getText ().toString ();
                    // The confirmation is compared only when the password has at least eight
                    // characters, so a short password shows just one error.
                    if (password.length () < 8) {
                        passwordField.setError (activity.getString (StringResources.passwordTooShort));
                        valid = false;
                    }
                    else if (!password.equals (pwconfirm)) {
                        confirmField.setError (activity.getString (StringResources.passwordsDiffer));
                        valid = false;
                    }
                    
                    if (valid) {
                        showMessage (StringResources.submittingChange);
                        findViewById (IdResources.changePasswordPanel).setVisibility (View.GONE);
                        submitRegistration (email, token, password);
                    }
                }
            }
        );
    }

    private void submitRegistration (final String email, final String token, final String password) {
        Thread thread = new Thread () {
                public void run () {
                    // Stays 1 when changePassword throws, which showSubmitResult shows as
                    // changePasswordFailed.
                    int result = 1;
                    try {
                        result = client.changePassword (email, token, password);
                    } catch (RegistrationException e) {
                    }                
                    final int fresult = result;
                    activity.runOnUiThread (
                        new Runnable () {
                            public void run () {
                                showSubmitResult (fresult);
                            }
                        }
                    );
                }
            };
        thread.start ();                            
    }
            
    private void showSubmitResult (int result) {
        hideProgress ();
        // Code 0 moves on to the verify panel. Codes 2 and 3, and any other code, bring back the
        // change form; 3 is shown as rejected and the rest as failed.
        switch (result) {
        case 0:
            showTitle (StringResources.verifyTitle);
            findViewById (IdResources.verifyPanel).setVisibility (View.VISIBLE);
            break;
        case 2:
            showTitle (StringResources.changePasswordTitle);
            statusText.setText (StringResources.changePasswordFailed);
            findViewById (IdResources.changePasswordPanel).setVisibility (View.VISIBLE);
            break;
        case 3:
            showTitle (StringResources.changePasswordTitle);
            statusText.setText (StringResources.changePasswordRejected);
            findViewById (IdResources.changePasswordPanel).setVisibility (View.VISIBLE);
            break;
        default:
            showTitle (StringResources.changePasswordTitle);
            statusText.setText (StringResources.changePasswordFailed);
            findViewById (IdResources.changePasswordPanel).setVisibility (View.VISIBLE);
            break;                        
        }
    }

    @Override
    protected void onResult (RegistrationResult result) {
        hideProgress ();
        // Codes come from submitCredentials. 0 hands the account and token to the activity and
        // ends it, and 5 marks the code as invalid. Anything else, including the 1 from a thrown
        // exception, shows verifyFailed. Both error cases reopen the verify panel.
        switch (result.getCode ()) {
        case 0:
            activity.onRegistered (result.getAccount (), result.getToken ());
            activity.finish ();
            break;
        case 5:
            errorText.setText (StringResources.invalidCode);
            findViewById (IdResources.verifyPanel).setVisibility (View.VISIBLE);
            break;
        default:
            errorText.setText (StringResources.verifyFailed);
            findViewById (IdResources.verifyPanel).setVisibility (View.VISIBLE);
            break;
        }
    }
    
    @Override    
    protected void onCreate (Bundle savedInstanceState) {
        // This must run first so the shared fields are bound before the listeners below read them.
        super.onCreate (savedInstanceState);
        setCanceledOnTouchOutside (false);
        // Only the change form is visible at first; the other panels appear as results arrive.
        findViewById (IdResources.changePasswordPanel).setVisibility (View.VISIBLE);
        findViewById (IdResources.progressPanel).setVisibility (View.GONE);
        findViewById (IdResources.verifyPanel).setVisibility (View.GONE);

        passwordField2 = findViewById (IdResources.tokenField);
        confirmField = findViewById (IdResources.confirmPasswordField);
        nameField = findViewById (IdResources.codeField);
        // Allows only ASCII letters and digits. The * also accepts an empty string, but the length
        // check rejects that first.
        passwordPattern = Pattern.compile ("^[A-Za-z0-9]*$");
        showTitle (StringResources.changePasswordTitle);
        setupSubmitButton2 ();
        setupCancelButton ((Button) findViewById (IdResources.cancelButton));
        setupCancelButton ((Button) findViewById (IdResources.verifyCancelButton));
        // Wires the inherited verify button, which reads nameField and emailField as bound above.
        setupSubmitButton ();
    }    
}
