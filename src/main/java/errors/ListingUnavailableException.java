package errors;

/**
 * The auction listing asked for is gone: already bought, or withdrawn.
 */
public class ListingUnavailableException extends GameException {
    public ListingUnavailableException(String message) {
        super(message);
    }
}
