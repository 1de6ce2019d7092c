/*
 * Each constant holds the R.string value of the same name. Renaming or removing a string resource
 * therefore breaks the build on the matching line here, and the text itself lives in the string
 * resources.
 */
package contract;

import com.lorlezo.ddddd.R;

/**
 * Texts of the registration dialogs, handed on from the generated R.
 */
public class StringResources {
    /**
     * Dialog titles.
     */
    public static final int registerTitle = R.string.registerTitle;
    public static final int verifyTitle = R.string.verifyTitle;
    public static final int changePasswordTitle = R.string.changePasswordTitle;
    public static final int resetPasswordTitle = R.string.resetPasswordTitle;
    public static final int resetEmailSentTitle = R.string.resetEmailSentTitle;
    public static final int passwordChangedTitle = R.string.passwordChangedTitle;
    /**
     * Texts named after an action in progress, from verifying through changing the password.
     */
    public static final int verifying = R.string.verifying;
    public static final int registering = R.string.registering;
    public static final int submittingChange = R.string.submittingChange;
    public static final int sendingResetEmail = R.string.sendingResetEmail;
    public static final int changingPassword = R.string.changingPassword;
    /**
     * Texts named after a problem with what was typed: a missing code or password, a bad e-mail, a
     * short or malformed token, a short password, or passwords that differ.
     */
    public static final int codeRequired = R.string.codeRequired;
    public static final int invalidEmail = R.string.invalidEmail;
    public static final int passwordRequired = R.string.passwordRequired;
    public static final int tokenTooShort = R.string.tokenTooShort;
    public static final int tokenInvalidCharacters = R.string.tokenInvalidCharacters;
    public static final int passwordTooShort = R.string.passwordTooShort;
    public static final int passwordsDiffer = R.string.passwordsDiffer;
    public static final int resetCodeRequired = R.string.resetCodeRequired;
    /**
     * Texts named after an incomplete registration or a failed, invalid or rejected request.
     */
    public static final int registrationIncomplete = R.string.registrationIncomplete;
    public static final int registerFailed = R.string.registerFailed;
    public static final int invalidCode = R.string.invalidCode;
    public static final int verifyFailed = R.string.verifyFailed;
    public static final int changePasswordFailed = R.string.changePasswordFailed;
    public static final int changePasswordRejected = R.string.changePasswordRejected;
}
