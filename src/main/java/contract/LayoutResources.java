package contract;

import com.lorlezo.ddddd.R;

/**
 * Layout ids of the registration dialogs, handed on from the generated R.
 */
public class LayoutResources {
    public static final int registerDialog = R.layout.register_dialog;
    public static final int changePasswordDialog = R.layout.change_password_dialog;
    public static final int forgotPasswordDialog = R.layout.forgot_password_dialog;
}
