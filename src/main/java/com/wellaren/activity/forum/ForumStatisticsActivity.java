/*
 * Shows the forum's statistics list for the intent's module.
 */
package com.wellaren.activity.forum;

public final class ForumStatisticsActivity extends ForumListActivity {

    @Override
    protected String getPath() {
        return "statistics";
    }
}
