/*
 * Gives the SDK one background worker and a main-thread Handler: execute queues background work,
 * while runOnMainThread and postDelayed target the UI thread.
 */
package com.tortatix.activity.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程管理，封装主线程 Handler 与后台线程池.
 *
 */
public final class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With one thread and an unbounded queue, background tasks run one at a time in submission
     * order and are never refused for lack of room.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new PoolThreadFactory());

    static {
        // Lets the single thread exit after 60 s idle; the next execute starts a new one.
        executor.allowCoreThreadTimeOut(true);
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static void runOnMainThread(Runnable runnable) {
        // Runs the task inline when already on the main thread and posts it otherwise, so the call
        // may return before the task runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static class PoolThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ThreadExecutor Thread");
        }
    }
}
