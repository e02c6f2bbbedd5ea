/*
 * Stand-in for Fresco's entry point, under the name that the app's shrunk build calls (Fresco
 * cannot start under Robolectric).
 */
package com.facebook.drawee.a.a;

public final class b_2 {

    private b_2() {
    }

    /** A new controller builder. */
    public static d a() {
        return new d();
    }
}
