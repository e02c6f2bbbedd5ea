/*
 * Shows the forum's search results for ARG_SEARCH_QUERY, which is URL-encoded into the path, e.g.
 * "a b" gives "search?q=a%20b"; the query is also the title.
 */
package com.wellaren.activity.forum;

import android.net.Uri;
import android.os.Bundle;

public final class ForumSearchActivity extends ForumListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Override
    protected String getPath() {
        return "search?q=" + Uri.encode(getIntent().getStringExtra("ARG_SEARCH_QUERY"));
    }
}
