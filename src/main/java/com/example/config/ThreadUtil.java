/*
 * Routes work to three shared targets: a six-thread pool for parallel jobs, a single-thread
 * executor that runs its jobs one at a time in submission order, and a Handler bound to the main
 * looper. Many public methods are aliases. post, postDelayed, runDelayed, runOnMainThreadDelayed
 * and runOnUiThreadDelayed all post to the main handler. execute and runInBackground match
 * runOnPoolThread, and runOnUiThread matches runOnMainThread.
 */
package com.example.config;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class ThreadUtil {
    /**
     * 线程池
     */
    static final Executor poolExecutor = Executors.newFixedThreadPool(6);
    /**
     * 串行池
     */
    static final Executor serialExecutor =  Executors.newFixedThreadPool(1);

    /**
     * 主线程 Handler
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 判断是否在主线程里
     *
     * @return 是否在主线程里
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static void runOnSerialThread(Runnable runnable){
        serialExecutor.execute(runnable);
    }
    /**
     * 执行主线程操作
     *
     * @param runnable
     */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this call returns; on any other
        // thread it is queued and runs later.
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 执行异步线程操作
     *
     * @param runnable
     */
    public static void runOnPoolThread(Runnable runnable) {
        poolExecutor.execute(runnable);
    }

    public static void cancelAllMainTasks() {
        // A null token removes every pending callback and message on the shared handler, including
        // ones posted through mainThread() by other code.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public static void cancelMainTask(Runnable runnable){
        // Removes only pending posts of this same Runnable object, not one already running; a
        // different object with the same code is not matched.
        mainHandler.removeCallbacks(runnable);
    }

    /** The main-thread handler, for callers that post to it directly. */
    public static Handler mainThread() {
        return mainHandler;
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static void runDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public static void execute(Runnable runnable) {
        poolExecutor.execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        poolExecutor.execute(runnable);
    }
}
