/*
 * Stand-in for the analytics service, which is outside this project: it logs each tracked view.
 */
package com.wellaren.manager;

import android.util.Log;

/**
 * Writes each tracked view name to the info log under the Analytics tag.
 */
public final class AnalyticsManager {

    public void trackView(String name) {
        Log.i("Analytics", "view: " + name);
    }
}
