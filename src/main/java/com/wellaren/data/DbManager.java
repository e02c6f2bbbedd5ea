/*
 * Wraps the app's SQLite database and maps its Module, Web, Theme and Forum rows to plain objects.
 * Every getter runs a parameterized query through query, reads only the rows it needs and closes
 * the cursor in finally, even when mapping throws. Single-row getters return null when no row
 * matches, except getConfig and getModuleConfig, which return objects with default values.
 */
package com.wellaren.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellaren.entity.forum.ForumModule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The app's database: its schema and rows come from the asset wellaren.sql at creation. */
public final class DbManager extends SQLiteOpenHelper {
    private final Context context;

    public DbManager(Context context) {
        // Database version 1 with an empty onUpgrade, so the script runs only when no database
        // exists yet.
        super(context, "wellaren.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Splits the script at a semicolon followed by optional whitespace and a newline, so
            // each statement must end its line with ";"; a semicolon in the middle of a line does
            // not split.
            Scanner statements = new Scanner(context.getAssets().open("wellaren.sql"), "UTF-8").useDelimiter(";\\s*\n");
            while (statements.hasNext()) {
                db.execSQL(statements.next());
            }
        } catch (IOException ex) {
            // Rethrowing unchecked lets the failure leave onCreate, which cannot throw checked
            // exceptions; the database is not marked created, so the next open runs the script
            // again.
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Binds every argument as its String.valueOf text because rawQuery takes only strings; a long
     * 5 binds as "5", which SQLite converts to a number when it compares it with an integer
     * column, and a null binds as "null".
     */
    private Cursor query(String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        return getReadableDatabase().rawQuery(sql, values);
    }

    public List<Module> getModules() {
        List<Module> modules = new ArrayList<Module>();
        // Ordered by Id so navigation positions stay the same between reloads.
        Cursor c = query("SELECT Id, Guid, Name, Type FROM Module ORDER BY Id");
        try {
            while (c.moveToNext()) {
                modules.add(new Module(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        } finally {
            c.close();
        }
        return modules;
    }

    public Module getModule(long id) {
        Cursor c = query("SELECT Id, Guid, Name, Type FROM Module WHERE Id = ?", id);
        try {
            return c.moveToFirst() ? new Module(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)) : null;
        } finally {
            c.close();
        }
    }

    public Web getWeb(long moduleId) {
        Cursor c = query("SELECT Type, Data FROM Web WHERE ModuleId = ?", moduleId);
        try {
            return c.moveToFirst() ? new Web(c.getString(0), c.getString(1)) : null;
        } finally {
            c.close();
        }
    }

    public Config getConfig() {
        Config config = new Config();
        config.theme = new Config.Theme();
        Cursor c = query("SELECT PrimaryBgColor, ActionBarBgColor FROM Theme");
        try {
            // Only the first Theme row is used; with no row both colors stay null.
            if (c.moveToFirst()) {
                config.theme.PrimaryBgColor = c.getString(0);
                config.theme.ActionBarBgColor = c.getString(1);
            }
        } finally {
            c.close();
        }
        return config;
    }

    public Config.ModuleConfig getModuleConfig(String guid) {
        Config.ModuleConfig config = new Config.ModuleConfig();
        Cursor c = query("SELECT IsShowAd FROM Module WHERE Guid = ?", guid);
        try {
            // True only for a stored 1; an unknown guid or any other value gives false.
            config.IsShowAd = c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            c.close();
        }
        return config;
    }

    public ForumModule getForumModule(long moduleId) {
        Cursor c = query("SELECT Url, IsGuestSearchEnabled, IsMessageEnabled, IsConversationEnabled,"
                + " IsMemberListDisabled FROM Forum WHERE ModuleId = ?", moduleId);
        try {
            // The four flags are stored as integers, and only 1 reads as true.
            return c.moveToFirst() ? new ForumModule(moduleId, c.getString(0), c.getInt(1) == 1, c.getInt(2) == 1,
                    c.getInt(3) == 1, c.getInt(4) == 1) : null;
        } finally {
            c.close();
        }
    }
}
