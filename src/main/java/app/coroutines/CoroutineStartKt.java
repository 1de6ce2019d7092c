package app.coroutines;

import core.Result;
import core.Unit;
import functions.Function2;
import internal.Intrinsics;
import intrinsics.IntrinsicsKt;

public final class CoroutineStartKt {
  public static final <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
    Intrinsics.checkNotNullParameter(block, "<this>");
    Intrinsics.checkNotNullParameter(completion, "completion");
    // The coroutine is created unintercepted and then wrapped by the context's interceptor before
    // its first resume.
    Continuation coroutine = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
    Result.Companion companion = Result.Companion;
    // Resuming with Unit starts the body. Its final result goes to completion.
    coroutine.resumeWith(Result.a(Unit.INSTANCE));
  }
}
