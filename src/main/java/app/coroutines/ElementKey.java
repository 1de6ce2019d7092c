/*
 * Lets a context key stand for a subtype of a base element. A lookup can match either this exact
 * key or the root of the base-key chain, and the found element is narrowed with the supplied cast
 * function.
 */
package app.coroutines;

import kotlin.jvm.functions.Function1;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class ElementKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
  private final Function1<CoroutineContext.Element, E> elementCast;
  private final CoroutineContext.Key<?> topKey;

  public ElementKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
    Intrinsics.checkNotNullParameter(baseKey, "baseKey");
    Intrinsics.checkNotNullParameter(safeCast, "safeCast");
    this.elementCast = (Function1<CoroutineContext.Element, E>) safeCast;
    // Walks to the root of the chain. For C built on B, and B built on base A, both B and C store
    // A, so C matches A but not B.
    this.topKey = baseKey instanceof ElementKey ? ((ElementKey) baseKey).topKey : baseKey;
  }

  public final boolean matches(CoroutineContext.Key<?> key) {
    Intrinsics.checkNotNullParameter(key, "key");
    return key == this || this.topKey == key;
  }

  public final E cast(CoroutineContext.Element element) {
    Intrinsics.checkNotNullParameter(element, "element");
    return this.elementCast.invoke(element);
  }
}
