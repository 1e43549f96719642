/*
 * Writes debug-level messages to the Android log, under a given tag or a fixed default one.
 */
package app.util;

import android.util.Log;

public class Logger
{
    private static final String TAG = "GlitchCamera";

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String message) {
        log(TAG, message);
    }
}
