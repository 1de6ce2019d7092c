/*
 * Base for the registration dialogs. It binds the shared form views, runs network calls to
 * RegistrationClient on a background thread, and hands each result back on the UI thread to the
 * subclass's onResult. Each subclass sets its layout in its own constructor, after this
 * constructor has run, and this onCreate must run before a subclass touches the fields. The
 * inProgress flag is set by showMessage and the verify button and cleared by hideProgress, and it
 * decides whether the back key can close the dialog.
 */
package app.registration.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android.widget.Toolbar;

import contract.IdResources;
import contract.RegistrationResult;
import contract.StringResources;
import registration.RegistrationClient;
import registration.RegistrationException;

import com.lorlezo.registration.RegisterActivity;

import java.util.regex.Pattern;

public abstract class AbstractRegisterDialog extends Dialog {

    protected RegisterActivity activity;
    protected EditText emailField;
    protected EditText passwordField;
    protected Toolbar toolbar;
    private TextView messageText;
    protected TextView statusText;
    protected TextView errorText;
    protected EditText nameField;
    protected RegistrationClient client;
    protected boolean inProgress;
    protected Pattern emailPattern;
    
    public AbstractRegisterDialog(Activity activity) {
        super(activity);
        // The cast requires the host to be a RegisterActivity; any other Activity makes it throw
        // ClassCastException. Subclasses call onRegistered and showRegisterDialog through this
        // field.
        this.activity = (RegisterActivity) activity;
        client = new RegistrationClient ();            
        // This must come before any content is set, which is why it sits in the constructor ahead
        // of each subclass's setContentView.
        getWindow ().requestFeature(Window.FEATURE_NO_TITLE);
        emailPattern = Pattern.compile (".+[@].+[.].+");
    }

    protected void hideProgress () {
        // Clearing the flag lets onBackPressed close the dialog again.
        inProgress = false;
        findViewById (IdResources.progressPanel).setVisibility (View.GONE);
    }
    
    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }    

    protected void setupSubmitButton () {
        ((Button) findViewById (IdResources.verifyButton)).setOnClickListener (new View.OnClickListener () {
                public void onClick (View v) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = activity.getCurrentFocus();
                    if (view != null) {  
                        // The input method is only asked to hide when some view has focus and a
                        // keyboard is taking text.
                        if (imm.isAcceptingText()) { 
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                    
                    nameField.setError(null);                    
                    String name = nameField.getText ().toString ();
                    // The name field holds the verification code here. An empty code shows an
                    // error and nothing is sent.
                    if (name.isEmpty()){
                        nameField.setError(activity.getString(StringResources.codeRequired));
                    }
                    else {
                        // The email is read from the field filled in an earlier stage of the same
                        // dialog.
                        String email = emailField.getText ().toString ();
                        toolbar.setVisibility (View.GONE);
                        inProgress = true;
                        messageText.setText (StringResources.verifying);
                        findViewById (IdResources.verifyPanel).setVisibility (View.GONE);
                        findViewById (IdResources.progressPanel).setVisibility (View.VISIBLE);
                        submitCredentials (email, name);
                    }
                }
            }
        );        
    }

    protected void showTitle (int resId) {
        toolbar.setTitle (resId);        
        toolbar.setVisibility (View.VISIBLE);
    }
        
    protected void showMessage (int resId) {
        // Only the toolbar, the message and the progress panel change here; each caller hides its
        // own form panel.
        toolbar.setVisibility (View.GONE);        
        messageText.setText (resId);        
        inProgress = true;
        findViewById (IdResources.progressPanel).setVisibility (View.VISIBLE);
    }    

    protected void submitCredentials (final String email, final String name) {
        Thread thread = new Thread () {
                public void run () {
                    // The call runs off the UI thread. Any RegistrationException becomes code 1,
                    // which each subclass's onResult handles in its default branch.
                    RegistrationResult result = null;
                    try {
                        result = client.verify (email, name);                        
                    } catch (RegistrationException e) {
                        result = new RegistrationResult (1, null, null);
                    }
                    final RegistrationResult fresult = result;
                    // Views may only be touched on the UI thread, so the result is posted there
                    // before onResult runs.
                    activity.runOnUiThread(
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
    
    @Override    
    public void onBackPressed () {
        // While a request is running the back key is ignored, so the dialog cannot be closed
        // mid-request.
        if (!inProgress) {
            super.onBackPressed ();
        }
    }

    protected abstract void onResult (RegistrationResult result);

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // These lookups run after the subclass constructor has set the layout. Any id the layout
        // lacks leaves its field null.
        emailField = findViewById (IdResources.emailField);
        passwordField = findViewById (IdResources.passwordField);
        nameField = findViewById (IdResources.codeField);
        messageText = findViewById (IdResources.messageText);
        statusText = findViewById (IdResources.statusText);        
        errorText = findViewById (IdResources.errorText);        
        toolbar = findViewById (IdResources.toolbar);        
    }

    protected void closeDialog () {
        dismiss ();
    }

    protected void setupCancelButton (Button cancelBtn) {
        cancelBtn.setOnClickListener (new View.OnClickListener () {
                public void onClick (View v) {
                    closeDialog ();
                }
            }
        );        
    }
}
