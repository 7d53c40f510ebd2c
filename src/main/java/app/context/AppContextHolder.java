/*
 * Keeps one process-wide Context in a static field for code that has no Context of its own.
 */
package app.context;

import android.content.Context;

public abstract class AppContextHolder {

    /**
     * Stays null until setAppContext runs; each later call replaces the value.
     */
    static private Context appContext;

    static public Context getAppContext() {
        return appContext;
    }

    static public void setAppContext(Context appContext) {
        AppContextHolder.appContext = appContext;
    }
}
