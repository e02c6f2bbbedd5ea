/*
 * Plays the URL held in the application's MediaManager instead of an intent extra and titles the
 * screen with its title; a caller must call setMedia before starting this screen.
 */
package com.wellaren.activity;

import android.os.Bundle;

import com.wellaren.context.ApplicationContext;

/** Plays the media that MediaManager holds, its title shown. */
public class MediaPlayerActivity extends ExoMediaPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(((ApplicationContext) getApplicationContext()).mediaManager.getTitle());
    }

    @Override
    protected String getMediaUrl() {
        return ((ApplicationContext) getApplicationContext()).mediaManager.getUrl();
    }
}
