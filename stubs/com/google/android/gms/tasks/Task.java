// Stand-in for Task of the Google Play services Tasks library. The stand-in services answer at
// once, so every task is complete when it is handed out and runs each listener as it is added.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        return result;
    }
}
