// Stand-in for the SP easy SDK's TaskRunner (an outside SDK that no registry serves): runs a task
// on a background thread after a delay, then hands its outcome to the task's callback.
package com.talnero.easysdk.base.util.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TaskRunner {
    public interface Task {
        void execute();

        /** Called after execute, with what it threw or null. */
        void callback(Exception e);
    }

    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    public static void run(final Task task, long delayMillis) {
        EXECUTOR.schedule(new Runnable() {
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
        }, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    }
}
