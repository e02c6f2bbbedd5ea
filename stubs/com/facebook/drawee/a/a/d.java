/*
 * Stand-in for Fresco's controller builder, under the name that the app's shrunk build calls (Fresco
 * cannot start under Robolectric).
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

public final class d extends com.facebook.drawee.c.b_2 {
    private Uri request;

    d() {
    }

    /** Sets the image request. */
    public d a(Uri request) {
        this.request = request;
        return this;
    }

    /** Hands in the view's old controller, which this stand-in has no use for. */
    public d a(DraweeController oldController) {
        return this;
    }

    public DraweeController c() {
        return new DraweeController(request);
    }
}
