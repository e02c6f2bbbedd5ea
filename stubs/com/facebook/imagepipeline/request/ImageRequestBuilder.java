/*
 * Stand-in for Fresco's image request builder, with the members that the app's shrunk build calls
 * (Fresco cannot start under Robolectric).
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
    private final Uri uri;

    private ImageRequestBuilder(Uri uri) {
        this.uri = uri;
    }

    public static ImageRequestBuilder a(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    /** Builds the request, which in this stand-in is the uri of the image to show. */
    public Uri a() {
        return uri;
    }
}
