package app.expandable;

/**
 * A view whose expanded state ExpandableViewHelper keeps. It must be implemented by a View.
 */
public interface Expandable {
}
