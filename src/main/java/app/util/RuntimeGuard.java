package app.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class RuntimeGuard {

    private static List requiredClasses = new ArrayList();

    public static void addRequiredClass(String className) {
        requiredClasses.add(className);
    }

    public static boolean allClassesPresent(Application app) {
        boolean present = true;
        for (int i = 0; i < RuntimeGuard.requiredClasses.size() && present; i++) {
            String className = (String) requiredClasses.get(i);
            present = isClassPresent(app, className);
        }

        return present;
    }

    public static boolean isClassPresent(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) return true;

        try {
            ClassLoader cl = context.getClassLoader();
            Class testClass = cl.loadClass(className);
            return testClass != null;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    public static List getRequiredClasses() {
        return requiredClasses;
    }

    private static Collection getAllThreads() {
        try {
            ThreadGroup group = Looper.getMainLooper().getThread().getThreadGroup();
            ThreadGroup rootGroup = group.getParent();
            int nbThreads = rootGroup.activeCount();
            Thread[] threads = new Thread[nbThreads];
            int nbThreadsCopied = rootGroup.enumerate(threads);
            if (nbThreadsCopied != nbThreads) {
                Thread[] copiedThreads = new Thread[nbThreadsCopied];
                System.arraycopy(threads, 0, copiedThreads, 0, nbThreadsCopied);
                return Arrays.asList(copiedThreads);
            }
            return Arrays.asList(threads);
        } catch (Throwable throwable) {
            return Thread.getAllStackTraces().keySet();
        }
    }

    private static boolean hasFinalizerWatchdog() {
        try {
            Iterator iterator = getAllThreads().iterator();

            Thread thread;
            do {
                if (!iterator.hasNext()) return false;
                thread = (Thread) iterator.next();
            } while (thread == null || !"FinalizerWatchdogDaemon".equals(thread.getName()));
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * Attempts to stop Android's FinalizerWatchdogDaemon thread
     * from a background thread, up to three times.
     */
    public static void killFinalizerWatchdog() {
        // Only runs below API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }

        Thread stopDaemonThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; hasFinalizerWatchdog() && i < 3; i++) {
                    try {
                        Class<?> Daemons = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                        Field INSTANCE = Daemons.getDeclaredField("INSTANCE");
                        INSTANCE.setAccessible(true);
                        Object finalizerWatchdogDaemonInstance = INSTANCE.get(null);

                        try {
                            Class<?> Daemon = Daemons.getSuperclass();
                            Field thread = Daemon.getDeclaredField("thread");
                            thread.setAccessible(true);
                            thread.set(finalizerWatchdogDaemonInstance, null);
                        } catch (Throwable throwable) {
                            Method Daemon_stop = Daemons.getSuperclass().getDeclaredMethod("stop");
                            Daemon_stop.setAccessible(true);
                            Daemon_stop.invoke(finalizerWatchdogDaemonInstance);
                        }

                        try {
                            Thread.sleep(5000L);
                        } catch (InterruptedException ex) {
                        }
                    } catch (Throwable throwable) {
                        break;
                    }
                }

            }
        }, "FinalizerWatchdogDaemonKiller");

        stopDaemonThread.start();
    }
}
