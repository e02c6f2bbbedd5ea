/*
 * Holds the chosen theme settings and reports dark or light mode from the theme's primary
 * background color.
 */
package com.wellaren.manager;

import com.wellaren.data.Config;
import com.wellaren.helper.ColorUtils;

public final class ThemeManager {
    public final Config.Theme currentTheme;

    public ThemeManager(Config.Theme theme) {
        currentTheme = theme;
    }

    public ColorUtils.ThemeMode getThemeMode() {
        // DARK needs an exact, case-sensitive match; any other value, null included, gives LIGHT.
        return "DARK".equals(currentTheme.PrimaryBgColor) ? ColorUtils.ThemeMode.DARK : ColorUtils.ThemeMode.LIGHT;
    }
}
