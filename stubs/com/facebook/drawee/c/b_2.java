/*
 * Stand-in for Fresco's controller builder base, under the name that the app's shrunk build calls
 * (Fresco cannot start under Robolectric).
 */
package com.facebook.drawee.c;

public abstract class b_2 {
    /** Whether a failed image may be tapped to load again; this stand-in loads each image once. */
    public boolean d_3;
}
