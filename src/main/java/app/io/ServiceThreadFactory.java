/*
 * Makes normal-priority threads named "service" through one shared instance, with no priority
 * change.
 */
package app.io;

import java.util.concurrent.ThreadFactory;

/**
 * Threads for service work, at normal priority.
 */
public final class ServiceThreadFactory implements ThreadFactory {
  public static final ServiceThreadFactory INSTANCE = new ServiceThreadFactory();

  private ServiceThreadFactory() {}

  @Override
  public Thread newThread(Runnable runnable) {
    return new Thread(runnable, "service");
  }
}
