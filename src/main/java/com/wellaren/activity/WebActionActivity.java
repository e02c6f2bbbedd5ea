package com.wellaren.activity;

/** Shows a video, audio or image URL the way WebBrowserActivity shows a page. */
public class WebActionActivity extends WebBrowserActivity {
}
