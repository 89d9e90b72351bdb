package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.TaskExecutor;

/**
 * The app's shared pool, as TaskExecutor builds it, but counting the work handed to it, so that a
 * test can wait for exactly that work. Singletons.reset() installs a new one for each test.
 */
public final class Tasks extends ThreadPoolExecutor {
    private final AtomicInteger pending = new AtomicInteger();

    private Tasks() {
        super(30, 60, 60000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    static void install() {
        TaskExecutor taskExecutor = TaskExecutor.getInstance();
        taskExecutor.executor.shutdownNow();
        taskExecutor.executor = new Tasks();
    }

    @Override
    public void execute(Runnable command) {
        pending.incrementAndGet();
        super.execute(command);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        pending.decrementAndGet();
    }

    /** Waits for the work handed to the pool so far, running what it posts to the main thread. */
    public static void await() throws InterruptedException {
        Tasks tasks = (Tasks) TaskExecutor.getInstance().executor;
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (tasks.pending.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("tasks did not finish");
    }
}
