/*
 * Callback that receives a coroutine's result as an untyped Object, along with its context.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;

public interface Continuation<T> {
  CoroutineContext getContext();

  void resumeWith(Object result);
}
