package com.veltevan.dreamnauting;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veltevan.dreamnauting.http.Controller;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Waits for the app's background requests (the Controller's executor) while running the main
 * looper's messages, for tests that go through the real request path.
 */
public final class TestSupport {

    private static final long TIMEOUT_MS = 15000;
    /** Requests handed to the Controller that have not finished yet (a finished one has posted its reply). */
    private static final AtomicInteger running = new AtomicInteger();
    private static ThreadPoolExecutor before;

    private TestSupport() {
    }

    /** Idles the main looper until the condition holds; fails after a bounded time. */
    public static void until(BooleanSupplier condition) {
        install();
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + TIMEOUT_MS + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs until no request is queued or running and the main looper has nothing left to do. */
    public static void settle() {
        until(() -> {
            if (pending() > 0) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            return pending() == 0;
        });
    }

    /** Puts a counting executor in the Controller (once), so that settle() knows when requests are done. */
    public static synchronized void install() {
        if (before != null) {
            return;
        }
        try {
            Field field = Controller.class.getDeclaredField("executor");
            field.setAccessible(true);
            before = (ThreadPoolExecutor) field.get(Controller.getInstance());
            ExecutorService pool = Executors.newCachedThreadPool();
            field.set(Controller.getInstance(), new CountingExecutor(pool));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int pending() {
        return running.get() + before.getActiveCount() + before.getQueue().size();
    }

    private static final class CountingExecutor extends java.util.concurrent.AbstractExecutorService {
        private final Executor pool;

        CountingExecutor(Executor pool) {
            this.pool = pool;
        }

        @Override
        public void execute(Runnable task) {
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        }

        @Override public void shutdown() { }
        @Override public java.util.List<Runnable> shutdownNow() { return java.util.Collections.emptyList(); }
        @Override public boolean isShutdown() { return false; }
        @Override public boolean isTerminated() { return false; }
        @Override public boolean awaitTermination(long timeout, java.util.concurrent.TimeUnit unit) { return false; }
    }
}
