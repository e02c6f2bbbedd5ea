/*
 * Shows one member's profile list, with the intent's user id in the path and the user name as the
 * title; a missing id becomes 0.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

public final class ForumProfileActivity extends ForumListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
    }

    @Override
    protected String getPath() {
        return "profile?id=" + getIntent().getLongExtra("ARG_USER_ID", 0);
    }
}
