/*
 * Plain holders for settings read from the database: the app's theme colors and a module's ad
 * flag.
 */
package com.wellaren.data;

public final class Config {

    public static final class Theme {
        /** "DARK" or "LIGHT". */
        public String PrimaryBgColor;
        /** "#RRGGBB". */
        public String ActionBarBgColor;
    }

    public static final class ModuleConfig {
        public boolean IsShowAd;
    }

    public Theme theme;
}
