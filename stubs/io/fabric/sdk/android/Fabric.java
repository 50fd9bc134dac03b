// Stand-in for the Fabric SDK (io.fabric.sdk.android, not served by any registry): only getLogger().d,
// which the copied crashlytics files call.
package io.fabric.sdk.android;

import android.util.Log;

public class Fabric {
    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }

    public static class Logger {
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }
    }
}
