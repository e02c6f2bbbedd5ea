/*
 * Reads and writes the app's private shared preferences: a download setting and forum credentials
 * stored per module under keys ending in the module id, e.g. forum_user_name_4 for module 4.
 * Getters return null, or false, when nothing is stored.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModule;

public final class Preferences {
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("wellaren", Context.MODE_PRIVATE);
    }

    public boolean isDownloadOnWifiOnly() {
        return preferences.getBoolean("download_wifi_only", false);
    }

    public String getUserName(ForumModule module) {
        return preferences.getString("forum_user_name_" + module.id, null);
    }

    public void setUserName(ForumModule module, String userName) {
        // apply writes to disk in the background and returns at once; the new value can be read
        // from these preferences right away.
        preferences.edit().putString("forum_user_name_" + module.id, userName).apply();
    }

    public String getPassword(ForumModule module) {
        return preferences.getString("forum_password_" + module.id, null);
    }

    public void setPassword(ForumModule module, String password) {
        preferences.edit().putString("forum_password_" + module.id, password).apply();
    }
}
