/*
 * Stand-in for the throwable helper that the app's shrunk build calls under this name: prints the
 * stack trace.
 */
package com.google.c.a.a.a.a;

public final class a_2 {

    private a_2() {
    }

    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
