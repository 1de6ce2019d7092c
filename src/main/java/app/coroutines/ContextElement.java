/*
 * Gives a coroutine context element a fixed key chosen by its subclass. Lookup, removal, combining
 * and folding are left to the Kotlin standard library's default Element behaviour, which treats
 * the element as a context holding only itself.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContextElement implements CoroutineContext.Element {
  /**
   * Returned by getKey, so get and minusKey compare the requested key against this one.
   */
  private final CoroutineContext.Key<?> contextKey;

  public ContextElement(CoroutineContext.Key<?> key) {
    Intrinsics.checkNotNullParameter(key, "key");
    this.contextKey = key;
  }

  @Override
  public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
    // Yields this element when the key equals its own, otherwise null.
    return CoroutineContext.Element.DefaultImpls.get(this, key);
  }

  @Override
  public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
    return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
  }

  @Override
  public CoroutineContext.Key<?> getKey() {
    return this.contextKey;
  }

  @Override
  public CoroutineContext plus(CoroutineContext context) {
    return CoroutineContext.Element.DefaultImpls.plus(this, context);
  }

  @Override
  public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
    return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
  }
}
