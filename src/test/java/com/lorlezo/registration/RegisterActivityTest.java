/*
 * Drives RegisterActivity's dialogs under Robolectric with a real RegistrationClient: it types
 * into fields, clicks buttons, then checks panels, field errors and the activity's result. Each
 * click goes through click(), which idles the main looper and then polls until the progress panel
 * is no longer visible, because the client answers on another thread and posts its result back.
 * Codes the activity mailed are read back through RegistrationClient.lastCodeSentTo. Any account a
 * test needs beforehand is made straight through the client. A finish with result code 0 and a
 * userID extra is a sign-in; the close path must finish with another code.
 */
package com.lorlezo.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.lorlezo.ddddd.R;
import contract.RegistrationResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import registration.RegistrationClient;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
  /**
   * Creates accounts before the activity starts and, afterwards, confirms a new password by
   * registering with it and expecting code 0.
   */
  private final RegistrationClient client = new RegistrationClient();

  private static void type(Dialog dialog, int id, String text) {
    ((EditText) dialog.findViewById(id)).setText(text);
  }

  private static int visibility(Dialog dialog, int id) {
    return dialog.findViewById(id).getVisibility();
  }

  /** Clicks, then lets the client's thread answer and its result reach the main thread. */
  private static void click(Dialog dialog, int id) throws InterruptedException {
    dialog.findViewById(id).performClick();
    awaitAnswer(dialog);
  }

  /**
   * Polls at most 500 times at 10 ms, about five seconds; if the panel never hides, the loop
   * simply ends and the caller's assertions report whatever state is left.
   */
  private static void awaitAnswer(Dialog dialog) throws InterruptedException {
    // Idling first runs whatever the click posted to the main thread, before the panel's
    // visibility is read.
    shadowOf(Looper.getMainLooper()).idle();
    View progress = dialog.findViewById(R.id.progressPanel);
    for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Registers and verifies an account straight through the client, as an earlier run would. */
  private RegistrationResult account(String email) throws Exception {
    // The password given here is the one the reset and change tests later replace.
    client.register(email, "first");
    // Verifying with the code just sent completes the account, so the result carries the token and
    // account id the change-password test reuses.
    return client.verify(email, RegistrationClient.lastCodeSentTo(email));
  }

  /** Starts the activity and follows one of the register dialog's links to the dialog it opens. */
  private static Dialog open(RegisterActivity activity, int link) throws InterruptedException {
    // Right after setup the register dialog is the latest one; following the link must open
    // another dialog rather than finish the activity.
    click(ShadowDialog.getLatestDialog(), link);
    assertFalse(activity.isFinishing());
    return ShadowDialog.getLatestDialog();
  }

  @Test
  public void registerThenVerifyReturnsAUserIdWithCodeZero() throws Exception {
    // setup() runs the lifecycle through to resumed, and by then the register dialog is showing.
    RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    Dialog dialog = ShadowDialog.getLatestDialog();
    type(dialog, R.id.emailField, "ann@example.com");
    type(dialog, R.id.passwordField, "secret");
    click(dialog, R.id.registerButton);
    assertEquals(View.VISIBLE, visibility(dialog, R.id.verifyPanel));

    // A wrong code must leave the activity open and put the invalidCode text into errorText.
    type(dialog, R.id.codeField, "wrong");
    click(dialog, R.id.verifyButton);
    assertEquals(activity.getString(R.string.invalidCode),
        ((TextView) dialog.findViewById(R.id.errorText)).getText().toString());
    assertFalse(activity.isFinishing());

    type(dialog, R.id.codeField, RegistrationClient.lastCodeSentTo("ann@example.com"));
    // Clicked without awaitAnswer, so that back is pressed while the check is still pending.
    dialog.findViewById(R.id.verifyButton).performClick();
    // back while the code is checked keeps the dialog for the answer
    dialog.onBackPressed();
    assertTrue(dialog.isShowing());
    assertFalse(activity.isFinishing());
    awaitAnswer(dialog);
    assertTrue(activity.isFinishing());
    // Code 0 marks a sign-in here, in contrast to the non-zero code expected after closing the
    // reset flow.
    assertEquals(0, shadowOf(activity).getResultCode());
    assertNotNull(shadowOf(activity).getResultIntent().getStringExtra("userID"));
  }

  @Test
  public void badEmailAndBlankPasswordShowTheFieldErrors() throws Exception {
    RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    Dialog dialog = ShadowDialog.getLatestDialog();
    type(dialog, R.id.emailField, "ann.example.com");
    // A password of spaces only is expected to get passwordRequired.
    type(dialog, R.id.passwordField, "   ");
    click(dialog, R.id.registerButton);
    assertEquals(activity.getString(R.string.invalidEmail),
        ((EditText) dialog.findViewById(R.id.emailField)).getError().toString());
    assertEquals(activity.getString(R.string.passwordRequired),
        ((EditText) dialog.findViewById(R.id.passwordField)).getError().toString());
    // Staying on registerPanel shows that the failed checks kept the flow from moving on to
    // verification.
    assertEquals(View.VISIBLE, visibility(dialog, R.id.registerPanel));
  }

  @Test
  public void forgotPasswordThenResetWithTheMailedCode() throws Exception {
    account("bob@example.com");
    RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    Dialog dialog = open(activity, R.id.forgotPasswordLink);
    type(dialog, R.id.emailField, "bob@example.com");
    click(dialog, R.id.resetButton);
    assertEquals(View.VISIBLE, visibility(dialog, R.id.newPasswordPanel));

    type(dialog, R.id.codeField, RegistrationClient.lastCodeSentTo("bob@example.com"));
    type(dialog, R.id.passwordField, "newpass123");
    type(dialog, R.id.confirmPasswordField, "newpass123");
    click(dialog, R.id.newPasswordButton);
    assertEquals(View.VISIBLE, visibility(dialog, R.id.resetDonePanel));
    // Registering again with the new password and getting 0 is how the test confirms the reset
    // reached the client.
    assertEquals(0, client.register("bob@example.com", "newpass123").getCode());

    // Closing without signing in is not a success for the game.
    click(dialog, R.id.closeButton);
    assertTrue(activity.isFinishing());
    assertNotEquals(0, shadowOf(activity).getResultCode());
  }

  @Test
  public void changePasswordWithTheTokenThenTheMailedCodeSignsIn() throws Exception {
    RegistrationResult account = account("cat@example.com");
    RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    Dialog dialog = open(activity, R.id.changePasswordLink);
    type(dialog, R.id.emailField, "cat@example.com");
    // The token comes from the earlier verification in account().
    type(dialog, R.id.tokenField, account.getToken());
    type(dialog, R.id.passwordField, "newpass123");
    type(dialog, R.id.confirmPasswordField, "newpass123");
    click(dialog, R.id.changePasswordButton);
    assertEquals(View.VISIBLE, visibility(dialog, R.id.verifyPanel));

    type(dialog, R.id.codeField, RegistrationClient.lastCodeSentTo("cat@example.com"));
    click(dialog, R.id.verifyButton);
    assertEquals(0, shadowOf(activity).getResultCode());
    // The returned userID must equal the first verification's account id, so a password change
    // signs in the same account.
    assertEquals(account.getAccount(), shadowOf(activity).getResultIntent().getStringExtra("userID"));
    assertEquals(0, client.register("cat@example.com", "newpass123").getCode());
  }
}
