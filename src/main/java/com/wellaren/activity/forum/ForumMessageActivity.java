/*
 * Shows the forum's messages list for the intent's module.
 */
package com.wellaren.activity.forum;

public final class ForumMessageActivity extends ForumListActivity {

    @Override
    protected String getPath() {
        return "messages";
    }
}
