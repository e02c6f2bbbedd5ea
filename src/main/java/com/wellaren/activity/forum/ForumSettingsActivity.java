package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** The forum's settings screen; the account page names it, but no row of it opens it yet. */
public final class ForumSettingsActivity extends AppCompatActivity {
}
