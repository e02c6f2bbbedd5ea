/*
 * Weights red, green and blue at 299, 587 and 114 per 1000; pure red (255,0,0) scores 76, below
 * 128, so it gets white.
 */
package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtils {

    public enum ThemeMode {
        DARK, LIGHT
    }

    private ColorUtils() {
    }

    /** Black for light colors and white for dark ones, by the color's perceived brightness. */
    public static int getContrastColor(int color) {
        int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
