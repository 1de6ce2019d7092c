package app.tasks;

/**
 * Marks a constructor for the package's own use. Only null is passed.
 */
final class SyntheticMarker {
    private SyntheticMarker() {}
}
