/*
 * Stand-in for Fresco's uri utility, under the name that the app's shrunk build calls (Fresco's jars
 * lack it, and Fresco cannot start under Robolectric).
 */
package com.facebook.common.util;

import android.net.Uri;

public final class e {

    private e() {
    }

    /** The uri of a drawable resource of the app: res:/id. */
    public static Uri a(int resourceId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}
