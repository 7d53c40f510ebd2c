// Stand-in for the SP easy SDK's TaskHelper (an outside SDK that no registry serves): runs a task
// on a background thread, then hands its outcome to the task's callback.
package com.talnero.easysdk.base.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskHelper {
    public interface Task {
        void execute();

        /** Called after execute, with what it threw or null. */
        void callback(Exception e);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void exec(final Task task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                try {
                    task.execute();
                } catch (Exception e) {
                    failure = e;
                }
                task.callback(failure);
            }
        });
    }
}
