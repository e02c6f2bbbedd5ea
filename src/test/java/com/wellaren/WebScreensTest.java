package com.wellaren;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.VideoView;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.kbc.play.along.registration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The screens that the web module's links open, each started with the intent that the link started. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    private WebView web;

    @Before
    public void openGuide() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ListView) activity.findViewById(R.id.navigation)).performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        web = activity.findViewById(R.id.web);
    }

    private Intent tap(String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static WebView webView(Class<? extends WebBrowserActivity> type, Intent intent) {
        WebBrowserActivity activity = Robolectric.buildActivity(type, intent).setup().get();
        WebView view = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "About us");
        assertEquals("About us", activity.getSupportActionBar().getTitle());
        return view;
    }

    @Test
    public void webBrowserShowsThePageAndKeepsItsLinksInside() {
        WebView view = webView(WebBrowserActivity.class, tap("https://www.example.com/about"));
        assertEquals("https://www.example.com/about", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(view, "https://www.example.com/team"));
    }

    @Test
    public void webActionShowsTheMedia() {
        WebView view = webView(WebActionActivity.class, tap("https://www.example.com/media/photo.jpg"));
        assertEquals("https://www.example.com/media/photo.jpg", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void exoMediaPlayerPlaysTheVideo() {
        Intent intent = tap("wellaren.video:https://www.example.com/media/tour.mp4");
        ExoMediaPlayerActivity activity = Robolectric.buildActivity(ExoMediaPlayerActivity.class, intent).setup().get();
        VideoView video = (VideoView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.example.com/media/tour.mp4", shadowOf(video).getVideoURIString());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void mediaPlayerPlaysTheMediaOfTheMediaManager() {
        Intent intent = tap("wellaren.audio:https://www.example.com/media/welcome.mp3");
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        VideoView video = (VideoView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.example.com/media/welcome.mp3", shadowOf(video).getVideoURIString());
        assertEquals("https://www.example.com/media/welcome.mp3", activity.getSupportActionBar().getTitle());
    }
}
