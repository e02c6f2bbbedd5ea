/*
 * Plays a video from a URL in a full-screen VideoView with the platform's playback controls,
 * starting at once; the URL comes from getMediaUrl, which reads the intent's URL extra and which
 * subclasses may override.
 */
package com.wellaren.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the intent's video URL with the platform's video view and media controls. */
public class ExoMediaPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        videoView.setVideoURI(Uri.parse(getMediaUrl()));
        videoView.start();
    }

    /**
     * Called from inside onCreate, so a subclass override runs before that subclass's own onCreate
     * body; it may only use state that already exists then, such as the application object.
     */
    protected String getMediaUrl() {
        return getIntent().getStringExtra("URL");
    }
}
