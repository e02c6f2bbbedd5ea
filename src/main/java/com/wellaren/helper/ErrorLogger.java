/*
 * Logs a throwable with its stack trace under one tag; a null message logs as "null".
 */
package com.wellaren.helper;

import android.util.Log;

public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(Throwable ex) {
        Log.e("WellaRen", String.valueOf(ex.getMessage()), ex);
    }
}
