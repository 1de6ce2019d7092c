/*
 * Registers a new account. The register panel checks the email and password, sends them with
 * register on a background thread, and handles the outcome on the UI thread. Code 4 switches to
 * the verify panel, where the inherited verify button sends the email and code, and onResult
 * finishes the activity once the account is confirmed. A 0 from either call gives the account and
 * token to the activity and ends it.
 */
package app.registration.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import contract.IdResources;
import contract.LayoutResources;
import contract.RegistrationResult;
import contract.StringResources;
import registration.RegistrationException;

public class RegisterDialog extends AbstractRegisterDialog {

    public RegisterDialog (Activity activity) {
        super (activity);
        setContentView (LayoutResources.registerDialog);
    }
        
    private void setupRegisterButton () {
        ((Button) findViewById (IdResources.registerButton)).setOnClickListener (new View.OnClickListener () {
                public void onClick (View v) {
                    hideKeyboard(v);                             
                    emailField.setError (null);                     
                    passwordField.setError (null);                     
                    String email = emailField.getText ().toString ();
                    String password = passwordField.getText ().toString ();
                    boolean valid = true;
                    // Both checks always run, so both fields can show errors together.
                    if (!emailPattern.matcher (email).matches ()) {
                        emailField.setError (activity.getString (StringResources.invalidEmail));
                        valid = false;
                    }
                    // Only blank input is refused. Whitespace-only input, such as three spaces,
                    // counts as empty, and there is no minimum length here.
                    if (password.trim ().length () == 0) {
                        passwordField.setError (activity.getString (StringResources.passwordRequired));
                        valid = false;
                    }
                    
                    if (valid) {
                        showMessage (StringResources.registering);
                        findViewById (IdResources.registerPanel).setVisibility (View.GONE);
                        registerAccount (email, password);                    
                    }
                }
            }
        );                
    }
            
    private void registerAccount (final String email, final String password) {
        Thread thread = new Thread () {
                public void run () {
                    RegistrationResult result = null;
                    try {
                        result = client.register (email, password);
                    } catch (RegistrationException e) {
                        // A thrown RegistrationException becomes code 1, which showRegisterResult
                        // handles in its default branch.
                        result = new RegistrationResult (1, null, null);
                    }                
                    // A fresh copy of the code, account and token is what crosses to the UI
                    // thread.
                    final RegistrationResult fresult = new RegistrationResult (result.getCode (), result.getAccount (), result.getToken ());
                    activity.runOnUiThread (
                        new Runnable () {
                            public void run () {
                                showRegisterResult (fresult);                                    
                            }
                        }
                    );
                }
            };
        thread.start ();                    
    }

    private void showRegisterResult (RegistrationResult result) {
        hideProgress ();
        // Code 0 ends the activity and 4 asks for a verification code. Code 6 shows
        // registrationIncomplete with no panel made visible, and any other code reopens the
        // register form with registerFailed.
        switch (result.getCode ()) {
        case 0:
            activity.onRegistered (result.getAccount (), result.getToken ());
            activity.finish ();
            break;
        case 4:
            showTitle (StringResources.verifyTitle);
            findViewById (IdResources.verifyPanel).setVisibility (View.VISIBLE);
            break;
        case 6:
            showTitle (StringResources.registerTitle);
            statusText.setText (StringResources.registrationIncomplete);
            break;
        default:           
            showTitle (StringResources.registerTitle);
            findViewById (IdResources.registerPanel).setVisibility (View.VISIBLE);                
            statusText.setText (StringResources.registerFailed);
            break;
        }
    }

    @Override
    protected void onResult (RegistrationResult result) {
        hideProgress ();
        // Handles the verify step. Code 5 means the code was refused and anything else means it
        // failed; both keep the verify title and panel for another try.
        switch (result.getCode ()) {
        case 0:
            activity.onRegistered (result.getAccount (), result.getToken ());
            activity.finish ();
            break;
        case 5:
            showTitle (StringResources.verifyTitle);
            errorText.setText (StringResources.invalidCode);
            findViewById (IdResources.verifyPanel).setVisibility (View.VISIBLE);
            break;
        default:           
            showTitle (StringResources.verifyTitle);
            errorText.setText (StringResources.verifyFailed);
            findViewById (IdResources.verifyPanel).setVisibility (View.VISIBLE);
            break;
        }
    }

    @Override    
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setCanceledOnTouchOutside (false);
        // Rebinds the same id that the base onCreate already bound.
        passwordField = findViewById (IdResources.passwordField);
        setupRegisterButton ();
        setupCancelButton ((Button) findViewById (IdResources.cancelButton));        
        setupCancelButton ((Button) findViewById (IdResources.verifyCancelButton));        
        // Wires the inherited verify button for the verify panel, which is reached through code 4.
        setupSubmitButton ();
        showTitle (StringResources.registerTitle);
    }
        
    @Override
    public void onBackPressed () {
        // Only delegates, so the base rule still applies: back is ignored while a request is
        // running.
        super.onBackPressed ();
    }
}
