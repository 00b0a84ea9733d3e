/*
 * Logs the heap in use when the system sends memory pressure callbacks. Creating an instance
 * registers its callbacks on the application context, and stop unregisters that same object, so
 * each instance keeps logging until it is stopped.
 */
package org.egret.runtime.component.device;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

/**
 * Logs the app's memory use when the system asks it to trim memory or reports low memory.
 */
public class MemoryUsageInfo {

    /**
     * One fixed object, so the instance passed to register is the one later passed to unregister.
     */
    private final ComponentCallbacks2 callbacks = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(int level) {
            logUsage("trim memory, level " + level);
        }

        @Override
        public void onLowMemory() {
            logUsage("low memory");
        }

        // Configuration changes don't matter here; the interface requires the method.
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }
    };

    public MemoryUsageInfo(Context context) {
        context.getApplicationContext().registerComponentCallbacks(callbacks);
    }

    public void stop(Context context) {
        context.getApplicationContext().unregisterComponentCallbacks(callbacks);
    }

    private void logUsage(String reason) {
        Runtime runtime = Runtime.getRuntime();
        // Counts the Java heap only: allocated minus free. E.g. 48 MB total and 16 MB free logs
        // 32768 KB used.
        long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        Log.i("MemoryUsageInfo", reason + ": " + usedKb + " KB used of " + runtime.maxMemory() / 1024 + " KB");
    }
}
