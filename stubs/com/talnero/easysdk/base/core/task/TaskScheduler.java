// Stand-in for the SP easy SDK's TaskScheduler (an outside SDK that no registry serves): calls a
// task back on the main thread after a delay.
package com.talnero.easysdk.base.core.task;

import android.os.Handler;
import android.os.Looper;

public final class TaskScheduler {
    public interface UiTask {
        void callback(Exception e);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The task's type is not used by the stand-in. */
    public static void schedule(final UiTask task, int type, long delayMillis) {
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.callback(null);
            }
        }, Math.max(0, delayMillis));
    }
}
