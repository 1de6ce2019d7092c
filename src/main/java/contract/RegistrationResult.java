package contract;

/**
 * What the account server answers to a register or verify request: a result code (0 ok, 1 generic
 * failure, 2 failed, 3 rejected, 4 needs e-mail verification, 5 bad code, 6 incomplete) and, on
 * success, the account id and its token.
 */
public class RegistrationResult {

    private final int code;
    private final String account;
    private final String token;

    public RegistrationResult (int code, String account, String token) {
        this.code = code;
        this.account = account;
        this.token = token;
    }

    public int getCode () {
        return code;
    }

    public String getAccount () {
        return account;
    }

    public String getToken () {
        return token;
    }
}
