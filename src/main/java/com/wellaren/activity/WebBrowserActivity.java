/*
 * Shows the page at the intent's URL extra in a full-screen WebView with JavaScript on and the
 * app's user agent, and copies each page's title into the activity title.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellaren.context.ApplicationContext;

/** Shows the intent's URL in a web view that keeps its links inside, the page title in the action bar. */
public class WebBrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The user agent is the platform default plus an app suffix, built once in
        // ApplicationContext.
        webView.getSettings().setUserAgentString(((ApplicationContext) getApplicationContext()).userAgent);
        // A plain WebViewClient makes the view load tapped links itself rather than hand them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
