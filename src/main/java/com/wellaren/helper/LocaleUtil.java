/*
 * Builds an Accept-Language header from the app's locale: the full tag first, then the bare
 * language at weight 0.8.
 */
package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LocaleUtil {

    private LocaleUtil() {
    }

    /** The Accept-Language header of the app's locale, such as "en-US,en;q=0.8". */
    public static String getAcceptLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.toLanguageTag() + "," + locale.getLanguage() + ";q=0.8";
    }
}
