/*
 * Moves a running work item into the foreground off the caller's thread. The task executor runs
 * the check and the service start, and the returned future reports the result. The work spec must
 * still exist and be unfinished. The ForegroundProcessor is told first, then a service is started
 * with an intent from SystemForegroundDispatcher.
 */
package work;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import foreground.ForegroundProcessor;

import java.util.UUID;

import taskexecutor.TaskExecutor;

import work.ForegroundInfo;
import work.ForegroundUpdater;
import work.Logger;
import work.WorkState;

import workmodel.WorkSpecDao;

public class WorkForegroundUpdater implements ForegroundUpdater {

    private static final String TAG = Logger.tagWithPrefix("WMFgUpdater");

    final WorkSpecDao workSpecDao;
    final ForegroundProcessor foregroundProcessor;
    private final TaskExecutor taskExecutor;

    public WorkForegroundUpdater(WorkDatabase workDatabase,
                                 ForegroundProcessor foregroundProcessor,
                                 TaskExecutor taskExecutor) {
        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = taskExecutor;
        this.workSpecDao = workDatabase.workSpecDao();
    }

    @Override
    public ListenableFuture<Void> setForegroundAsync(final Context context,
                                                     final UUID id,
                                                     final ForegroundInfo foregroundInfo) {
        // The future is returned at once and completed later by the executor task.
        final SettableFuture<Void> future = SettableFuture.create();
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the caller cancelled before the task ran, the foreground work is skipped.
                    if (!future.isCancelled()) {
                        String workSpecId = id.toString();
                        WorkState workSpec = workSpecDao.getState(workSpecId);
                        // A missing or finished work spec raises an IllegalStateException, which
                        // the catch below delivers through the future instead of throwing it.
                        if (workSpec == null || workSpec.isFinished()) {
                            throw new IllegalStateException(
                                    "Calls to setForegroundAsync() must complete before a ListenableWorker"
                                            + " signals completion of work by returning an instance of "
                                            + "Result."
                            );
                        }
                        // The processor records the foreground info before the service is started
                        // with it.
                        foregroundProcessor.startForeground(workSpecId, foregroundInfo);
                        Intent intent = SystemForegroundDispatcher.a(context, workSpecId, foregroundInfo);
                        context.startService(intent);
                    }
                    future.set(null);
                } catch (Throwable throwable) {
                    future.setException(throwable);
                }
            }
        });
        return future;
    }
}
