/*
 * Looks up a module's settings by guid, asking the database on every call; an unknown guid gives
 * IsShowAd false.
 */
package com.wellaren.manager;

import com.wellaren.data.Config;
import com.wellaren.data.DbManager;

public final class ModuleConfigManager {
    private final DbManager dbManager;

    public ModuleConfigManager(DbManager dbManager) {
        this.dbManager = dbManager;
    }

    public Config.ModuleConfig getConfig(String guid) {
        return dbManager.getModuleConfig(guid);
    }
}
