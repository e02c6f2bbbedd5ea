/*
 * Shows the forum's people list for the intent's module.
 */
package com.wellaren.activity.forum;

public final class ForumPeopleActivity extends ForumListActivity {

    @Override
    protected String getPath() {
        return "people";
    }
}
