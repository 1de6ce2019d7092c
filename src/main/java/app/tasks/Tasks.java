/*
 * Static helpers for tasks: await blocks the calling thread until a task completes, returning its
 * result or throwing an ExecutionException that wraps its exception, and forResult and
 * forException build tasks that are already complete.
 */
package app.tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import app.common.Preconditions;

public final class Tasks {
    public static <ResultT> ResultT await(PendingResult<ResultT> task) throws InterruptedException, ExecutionException {
        Preconditions.checkNotNull(task, "Task must not be null");
        // A task that is already complete is answered at once, without attaching listeners.
        if (task.isComplete()) {
            return (ResultT) getResult(task);
        }
        BlockingListener blockingListener = new BlockingListener(null);
        // Attaches both success and failure listeners on MapBuilder.awaitExecutor, so the latch is
        // released on either outcome before the result is read.
        attachListener(task, blockingListener);
        blockingListener.await();
        return (ResultT) getResult(task);
    }

    private static void attachListener(PendingResult<?> task, ResultListener resultListener) {
        Executor executor = MapBuilder.awaitExecutor;
        task.addOnSuccessListener(executor, resultListener);
        task.addOnFailureListener(executor, resultListener);
    }

    /**
     * A task that is not successful is reported as an ExecutionException wrapping its stored
     * exception.
     */
    private static <ResultT> ResultT getResult(PendingResult<ResultT> task) throws ExecutionException {
        if (task.isSuccessful()) {
            return task.getResult();
        }
        throw new ExecutionException(task.getException());
    }

    public static PendingResult forException(Exception exception) {
        TaskImpl<Object> pendingResult = new TaskImpl<>();
        pendingResult.setException(exception);
        return pendingResult;
    }

    public static PendingResult forResult(Object obj) {
        TaskImpl<Object> pendingResult = new TaskImpl<>();
        pendingResult.setResult(obj);
        return pendingResult;
    }
}
