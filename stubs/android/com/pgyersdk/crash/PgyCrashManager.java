/*
 * Stand-in for the Pgyer SDK's crash manager (a crash-reporting service; not served by any
 * registry). Nothing is collected or sent: register() only notes that the app asked for it.
 */
package com.pgyersdk.crash;

import android.util.Log;

public class PgyCrashManager {
    private static boolean registered;

    public static void register() {
        if (!registered) {
            registered = true;
            Log.i("PgyCrashManager", "crash reporting stand-in: nothing is sent");
        }
    }
}
