/*
 * Shows the forum's conversations list for the intent's module.
 */
package com.wellaren.activity.forum;

public final class ForumConversationActivity extends ForumListActivity {

    @Override
    protected String getPath() {
        return "conversations";
    }
}
