// Stand-in for the game's account-server client. The account server is not part of this project,
// so this keeps the accounts registered during the run in memory and answers the way the dialogs
// expect: 0 ok, 1 generic failure, 2 failed, 3 rejected, 4 needs e-mail verification, 5 bad code.
// No network: the codes that the server would e-mail are kept with the account (lastCodeSentTo).
package registration;

import contract.RegistrationResult;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class RegistrationClient {

    private static class Account {
        String id;
        String password;
        String token;
        boolean verified;
        // The code last e-mailed to the address; null when none is waiting.
        String code;
        // A changed password waits here until the code sent for it is verified.
        String pendingPassword;
    }

    private static final Map<String, Account> accounts = new HashMap<String, Account> ();
    private static final SecureRandom random = new SecureRandom ();
    private static int nextId = 1;

    /**
     * The code waiting in the mailbox of this address, as its owner would read it; null if none.
     */
    public static String lastCodeSentTo (String email) {
        synchronized (accounts) {
            Account account = accounts.get (email);
            return account == null ? null : account.code;
        }
    }

    private static String randomText (String chars, int length) {
        StringBuilder sb = new StringBuilder ();
        for (int i = 0; i < length; i++) {
            sb.append (chars.charAt (random.nextInt (chars.length ())));
        }
        return sb.toString ();
    }

    private static void sendCode (Account account) {
        account.code = randomText ("0123456789", 6);
    }

    /**
     * A new address gets an unverified account and a code by e-mail (4); registering it again
     * before verification replaces the password and sends a new code. A verified account answers
     * 0 with its id and token when the password matches, else 2.
     */
    public RegistrationResult register (String email, String password) throws RegistrationException {
        synchronized (accounts) {
            Account account = accounts.get (email);
            if (account == null) {
                account = new Account ();
                account.id = "user" + nextId++;
                account.token = randomText ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 16);
                accounts.put (email, account);
            } else if (account.verified) {
                if (account.password.equals (password)) {
                    return new RegistrationResult (0, account.id, account.token);
                }
                return new RegistrationResult (2, null, null);
            }
            account.password = password;
            sendCode (account);
            return new RegistrationResult (4, null, null);
        }
    }

    /**
     * Checks the e-mailed code: 5 when it differs, 1 when nothing waits for one. A right code
     * verifies the account, applies a changed password and answers 0 with the id and token.
     */
    public RegistrationResult verify (String email, String code) throws RegistrationException {
        synchronized (accounts) {
            Account account = accounts.get (email);
            if (account == null || account.code == null) {
                return new RegistrationResult (1, null, null);
            }
            if (!account.code.equals (code)) {
                return new RegistrationResult (5, null, null);
            }
            account.code = null;
            account.verified = true;
            if (account.pendingPassword != null) {
                account.password = account.pendingPassword;
                account.pendingPassword = null;
            }
            return new RegistrationResult (0, account.id, account.token);
        }
    }

    /**
     * 2 for an unknown or unverified account, 3 for a wrong token. Otherwise the new password
     * waits for the code that is e-mailed now (0).
     */
    public int changePassword (String email, String token, String newPassword) throws RegistrationException {
        synchronized (accounts) {
            Account account = accounts.get (email);
            if (account == null || !account.verified) {
                return 2;
            }
            if (!account.token.equals (token)) {
                return 3;
            }
            account.pendingPassword = newPassword;
            sendCode (account);
            return 0;
        }
    }

    public void requestPasswordReset (String email) throws RegistrationException {
        synchronized (accounts) {
            Account account = accounts.get (email);
            if (account == null) {
                throw new RegistrationException ("No account for " + email);
            }
            sendCode (account);
        }
    }

    /**
     * Sets the new password when the e-mailed code matches (0); 5 for a wrong code, 2 for an
     * unknown address.
     */
    public int resetPassword (String email, String newPassword, String code) throws RegistrationException {
        synchronized (accounts) {
            Account account = accounts.get (email);
            if (account == null) {
                return 2;
            }
            if (account.code == null || !account.code.equals (code)) {
                return 5;
            }
            account.code = null;
            account.verified = true;
            account.pendingPassword = null;
            account.password = newPassword;
            return 0;
        }
    }
}
