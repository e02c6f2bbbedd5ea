/*
 * Holds the one media item to play, set by the caller before MediaPlayerActivity starts; both
 * getters return null until setMedia runs.
 */
package com.wellaren.manager;

/** The media that MediaPlayerActivity plays. */
public final class MediaManager {
    private String url;
    private String title;
    private boolean video;

    public void setMedia(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
