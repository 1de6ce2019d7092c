package registration;

/**
 * Thrown by RegistrationClient when the account server cannot be reached or refuses a request.
 */
public class RegistrationException extends Exception {

    public RegistrationException (String message) {
        super (message);
    }
}
