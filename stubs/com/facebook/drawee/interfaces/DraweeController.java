/*
 * Stand-in for Fresco's controller (Fresco cannot start under Robolectric): the uri of the image that
 * a SimpleDraweeView shows.
 */
package com.facebook.drawee.interfaces;

import android.net.Uri;

public final class DraweeController {
    public final Uri uri;

    public DraweeController(Uri uri) {
        this.uri = uri;
    }
}
