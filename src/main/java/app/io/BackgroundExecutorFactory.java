/*
 * Each call to create builds a new single-thread executor whose thread comes from
 * BackgroundThreadFactory.INSTANCE, and returns it as a plain Object.
 */
package app.io;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import inject.Checks;
import inject.ObjectFactory;

public final class BackgroundExecutorFactory implements ObjectFactory {
  @Override
  public final Object create() {
    ExecutorService executor = Executors.newSingleThreadExecutor(BackgroundThreadFactory.INSTANCE);
    Checks.checkNotNull(executor);
    return executor;
  }
}
