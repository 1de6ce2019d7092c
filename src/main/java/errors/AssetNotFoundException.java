package errors;

/**
 * Thrown when an asset cannot be opened, read or parsed. Checked, so every reader of assets has
 * to decide what a missing file means.
 */
public class AssetNotFoundException extends Exception {
    public AssetNotFoundException(Throwable cause) {
        super(cause);
    }
}
