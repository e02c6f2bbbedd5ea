/*
 * Maps the file extension at the end of a URL to a mime type.
 */
package com.wellaren.util;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;
import java.util.Locale;

public final class MimeTypeUtil {

    private MimeTypeUtil() {
    }

    /** The mime type of the url's file extension, or null when it has none or it is unknown. */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // The lower-cased extension goes into a bare file name, so for example PDF is looked up as
        // file.pdf.
        return extension.isEmpty() ? null
                : URLConnection.guessContentTypeFromName("file." + extension.toLowerCase(Locale.ROOT));
    }
}
