package storage;

import errors.GameException;

/**
 * The grave asked for has already been looted.
 */
public class PillagedException extends GameException {
    public PillagedException(String message) {
        super(message);
    }
}
