package initializer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.event.EventTracker;

/** Sends the config SDK's held-back events whenever a screen of the app stops. */
public final class EventInitializer {
    private static boolean done;

    private EventInitializer() {
    }

    public static synchronized void init(Application application) {
        if (done || application == null) {
            return;
        }
        done = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                EventTracker.getInstance().flush();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
