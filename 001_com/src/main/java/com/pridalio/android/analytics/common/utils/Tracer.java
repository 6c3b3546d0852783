package com.pridalio.android.analytics.common.utils;

import android.util.Log;

public class Tracer {

    public static void debug(String tag, String message) {
        // String.valueOf logs a null message as the text "null" instead of passing null to Log.
        Log.d(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
