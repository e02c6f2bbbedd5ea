/*
 * Holds the app-wide managers and config in public fields, built once when the process starts;
 * activities reach them by casting getApplicationContext(). The order in onCreate matters: the
 * database comes first because the config, module-config and forum managers read from it, and the
 * theme manager needs the loaded config.
 */
package com.wellaren.context;

import android.app.Application;
import android.webkit.WebSettings;

import com.wellaren.data.Config;
import com.wellaren.data.DbManager;
import com.wellaren.manager.AnalyticsManager;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.ModuleConfigManager;
import com.wellaren.manager.Preferences;
import com.wellaren.manager.ThemeManager;

public class ApplicationContext extends Application {
    public DbManager dbManager;
    public ThemeManager themeManager;
    public MediaManager mediaManager;
    public FileManager fileManager;
    public Preferences preferences;
    public ModuleConfigManager moduleConfigManager;
    public AnalyticsManager analyticsManager;
    public ForumManager forumManager;
    public Config config;
    /**
     * The platform's default WebView user agent with " WellaRen" appended.
     */
    public String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        dbManager = new DbManager(this);
        // This first query opens the database, so on a fresh install this is where the asset
        // script builds it.
        config = dbManager.getConfig();
        themeManager = new ThemeManager(config.theme);
        mediaManager = new MediaManager();
        fileManager = new FileManager(this);
        preferences = new Preferences(this);
        moduleConfigManager = new ModuleConfigManager(dbManager);
        analyticsManager = new AnalyticsManager();
        forumManager = new ForumManager(dbManager);
        userAgent = WebSettings.getDefaultUserAgent(this) + " WellaRen";
    }
}
