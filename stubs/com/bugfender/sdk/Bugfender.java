// Stand-in for Bugfender's SDK (a remote log service; only 0.8.4, without enableCrashReporting, is
// served): the two members the app calls. Logs go to the device log instead of a server.
package com.bugfender.sdk;

import android.content.Context;
import android.util.Log;

public final class Bugfender {
    private static final String TAG = "Bugfender";
    private Bugfender() {
    }

    public static synchronized void init(Context context, String appKey, boolean printToConsole) {
        Log.i(TAG, "logging locally (key " + appKey + ", console " + printToConsole + ")");
    }

    /** Logs each uncaught exception before the previous handler ends the process. */
    public static synchronized void enableCrashReporting() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Log.e(TAG, "crash in " + thread.getName(), error);
            if (previous != null) previous.uncaughtException(thread, error);
        });
    }
}
