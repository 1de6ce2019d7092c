package inject;

/**
 * Makes the object that it provides.
 */
public interface ObjectFactory {
  Object create();
}
