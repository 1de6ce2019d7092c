package app.tasks;

import java.util.concurrent.Executor;

/**
 * The result of work that completes once, later. Listeners are told when it completes.
 */
public abstract class PendingResult<TResult> {
    public abstract PendingResult<TResult> addOnCompleteListener(CompletionListener<TResult> completeListener);

    public abstract PendingResult<TResult> addOnFailureListener(Executor executor, OnFailureListener failureListener);

    public abstract PendingResult<TResult> addOnSuccessListener(Executor executor, SuccessListener<? super TResult> successListener);

    public abstract Exception getException();

    public abstract TResult getResult();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();
}
