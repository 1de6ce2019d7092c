// Stand-in for androidx.work.impl.utils.futures.SettableFuture (androidx is not served by any
// registry here): a ListenableFuture completed from outside by set or setException. The waiting,
// cancelling and result handling are FutureTask's; listeners run once the future is done.
package androidx.work.impl.utils.futures;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public final class SettableFuture<V> extends FutureTask<V> implements ListenableFuture<V> {
    private final List<Runnable> listeners = new ArrayList<>();

    private SettableFuture() {
        super(new Callable<V>() {
            @Override
            public V call() {
                throw new IllegalStateException("A SettableFuture is completed by set or setException.");
            }
        });
    }

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    /**
     * Returns nothing in this stub and ignores a call made after completion, unlike androidx's
     * SettableFuture, whose set returns a boolean telling whether this call completed the future.
     */
    @Override
    public void set(V value) {
        super.set(value);
    }

    @Override
    public void setException(Throwable throwable) {
        super.setException(throwable);
    }

    @Override
    public void addListener(final Runnable listener, final Executor executor) {
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                executor.execute(listener);
            }
        };
        synchronized (listeners) {
            if (!isDone()) {
                listeners.add(notify);
                return;
            }
        }
        notify.run();
    }

    @Override
    protected void done() {
        List<Runnable> ready;
        synchronized (listeners) {
            ready = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable notify : ready) {
            notify.run();
        }
    }
}
