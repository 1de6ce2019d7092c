/*
 * Settable task that keeps a completion flag and either a result or an exception under one lock,
 * plus a queue of listener registrations. Each setter completes the task at most once: the strict
 * setters fail their precondition when the task is already complete, while the try setters return
 * false. The queue is dispatched outside the lock after each completion, and again after each
 * listener is added, if the task is already complete by then. Registrations added before
 * completion wait in the queue for the setter's dispatch.
 */
package app.tasks;

import java.util.concurrent.Executor;

import app.common.Preconditions;

final class TaskImpl<ResultT> extends PendingResult<ResultT>
{
    private boolean completed;
    private Exception exception;
    private final ListenerQueue listenerQueue;
    private final Object lock;
    private Object result;

    TaskImpl() {
        lock = new Object();
        listenerQueue = new ListenerQueue();
    }

    private final void checkComplete() {
        Preconditions.checkState(completed, "Task is not yet complete");
    }

    private final void checkNotComplete() {
        Preconditions.checkState(!completed, "Task is already complete");
    }

    /**
     * Reads the flag under the lock but dispatches outside it, so executors and listeners run
     * without the task lock held; an incomplete task leaves new registrations queued.
     */
    private final void dispatchIfComplete() {
        synchronized (this.lock) {
            if (!this.completed) {
                return;
            }
        }
        this.listenerQueue.dispatch(this);
    }

    @Override
    public final PendingResult<ResultT> addOnCompleteListener(CompletionListener<ResultT> completeListener) {
        // Completion listeners take no executor here and run on MapBuilder.defaultExecutor.
        Executor executor = MapBuilder.defaultExecutor;
        CompleteRegistration registration = new CompleteRegistration(executor, completeListener);
        listenerQueue.add(registration);
        dispatchIfComplete();
        return this;
    }

    @Override
    public final PendingResult<ResultT> addOnFailureListener(Executor executor, OnFailureListener failureListener) {
        listenerQueue.add(new FailureRegistration(executor, failureListener));
        dispatchIfComplete();
        return this;
    }

    @Override
    public final PendingResult<ResultT> addOnSuccessListener(Executor executor, SuccessListener<? super ResultT> successListener) {
        SuccessRegistration sl = new SuccessRegistration(executor, successListener);
        listenerQueue.add(sl);
        dispatchIfComplete();
        return this;
    }

    @Override
    public final Exception getException() {
        Object l = lock;
        synchronized (l) {
            return this.exception;
        }
    }

    @Override
    public final ResultT getResult() {
        // Fails the checkState precondition when the task is incomplete and wraps a stored
        // exception in ResultException; the result is cast unchecked to ResultT.
        synchronized (this.lock) {
            this.checkComplete();
            Exception exception = this.exception;
            if (exception != null) {
                throw new ResultException(exception);
            }
            return (ResultT) this.result;
        }
    }

    @Override
    public final boolean isComplete() {
        Object obj = lock;
        synchronized (obj) {
            return this.completed;
        }
    }

    @Override
    public final boolean isSuccessful() {
        Object obj = lock;
        synchronized (obj) {
            boolean success = false;
            if (completed && exception == null) {
                success = true;
            }
            return success;
        }
    }

    /**
     * State changes inside the lock and listeners are dispatched after it is released; a second
     * completion fails the precondition and leaves the first outcome in place.
     */
    public final void setException(Exception exception) {
        synchronized (this.lock) {
            this.checkNotComplete();
            this.completed = true;
            this.exception = exception;
        }
        this.listenerQueue.dispatch(this);
    }

    public final void setResult(Object result) {
        synchronized (this.lock) {
            this.checkNotComplete();
            this.completed = true;
            this.result = result;
        }
        this.listenerQueue.dispatch(this);
    }

    /**
     * Returns false and leaves the state and listeners untouched when already complete, so when
     * several callers race to complete the task exactly one wins.
     */
    public final boolean trySetException(Exception exception) {
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            }
            this.completed = true;
            this.exception = exception;
        }
        this.listenerQueue.dispatch(this);
        return true;
    }

    public final boolean trySetResult(Object result) {
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            }
            this.completed = true;
            this.result = result;
        }
        this.listenerQueue.dispatch(this);
        return true;
    }

}
