package errors;

/**
 * A failed call to the online game service.
 */
public class GameException extends Exception {
    public GameException(String message) {
        super(message);
    }
}
