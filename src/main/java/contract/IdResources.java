/*
 * Each constant holds the R.id value of the same name. Renaming or removing a view id in the
 * layouts therefore breaks the build on the matching line here.
 */
package contract;

import com.lorlezo.ddddd.R;

/**
 * View ids of the registration dialogs, handed on from the generated R.
 */
public class IdResources {
    /**
     * Input fields of the dialogs. Code that reads them looks them up by these ids.
     */
    public static final int emailField = R.id.emailField;
    public static final int passwordField = R.id.passwordField;
    public static final int codeField = R.id.codeField;
    public static final int tokenField = R.id.tokenField;
    public static final int confirmPasswordField = R.id.confirmPasswordField;
    /**
     * Text views for the message, status and error lines.
     */
    public static final int messageText = R.id.messageText;
    public static final int statusText = R.id.statusText;
    public static final int errorText = R.id.errorText;
    public static final int toolbar = R.id.toolbar;
    /**
     * Panel containers, one constant per panel id in the layouts.
     */
    public static final int progressPanel = R.id.progressPanel;
    public static final int verifyPanel = R.id.verifyPanel;
    public static final int registerPanel = R.id.registerPanel;
    public static final int changePasswordPanel = R.id.changePasswordPanel;
    public static final int resetRequestPanel = R.id.resetRequestPanel;
    public static final int newPasswordPanel = R.id.newPasswordPanel;
    public static final int resetDonePanel = R.id.resetDonePanel;
    /**
     * Buttons. A dialog can only attach a click listener to a button whose id is listed here and
     * present in its layout.
     */
    public static final int verifyButton = R.id.verifyButton;
    public static final int verifyCancelButton = R.id.verifyCancelButton;
    public static final int registerButton = R.id.registerButton;
    public static final int cancelButton = R.id.cancelButton;
    public static final int changePasswordButton = R.id.changePasswordButton;
    public static final int resetButton = R.id.resetButton;
    public static final int resetCancelButton = R.id.resetCancelButton;
    public static final int newPasswordButton = R.id.newPasswordButton;
    public static final int closeButton = R.id.closeButton;
}
