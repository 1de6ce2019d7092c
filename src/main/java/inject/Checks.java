package inject;

public final class Checks {
  private Checks() {}

  /**
   * A factory must not provide null.
   */
  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException("Cannot return null from a non-nullable provider method.");
    }
    return reference;
  }
}
