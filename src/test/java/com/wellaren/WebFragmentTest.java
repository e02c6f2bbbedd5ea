/*
 * Robolectric tests of WebFragment inside MainActivity. They cover loading link and HTML modules,
 * the options menu, load errors, routing links to app screens and outside apps, downloads and the
 * storage permission, the file chooser, the JavaScript bridge, ads and analytics, and comment-page
 * reloads. Each test starts on the Home module. open switches modules through the navigation list
 * and reads the WebView and its client again, and the tests then call the client directly to act
 * out page events.
 */
package com.wellaren;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.web.WebFragment;
import com.kbc.play.along.registration.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    /**
     * Shared by every test; the wifi-only preference and the theme are changed on it.
     */
    private ApplicationContext app;
    private MainActivity activity;
    /**
     * These are reset by open, so they belong to the fragment that is currently shown.
     */
    private WebView web;
    private WebViewClient client;

    @Before
    public void start() {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(MainActivity.class);
        open(0);
    }

    /** Opens the module at the position of the navigation list: 0 Home (a Link with an ad), 1 Guide (HTML). */
    private void open(int position) {
        ((ListView) activity.findViewById(R.id.navigation)).performItemClick(null, position, position);
        // Applies the fragment switch before the WebView is looked up.
        shadowOf(getMainLooper()).idle();
        web = activity.findViewById(R.id.web);
        client = shadowOf(web).getWebViewClient();
    }

    private WebFragment fragment() {
        return (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private Menu menu() {
        Menu menu = new RoboMenu(activity);
        // Both menu steps run in the framework's order, so the checks see the prepared state.
        fragment().onCreateOptionsMenu(menu, activity.getMenuInflater());
        fragment().onPrepareOptionsMenu(menu);
        return menu;
    }

    private static int icon(Menu menu, int id) {
        // Icons are compared by the resource id that the drawable was created from.
        return shadowOf(menu.findItem(id).getIcon()).getCreatedFromResId();
    }

    /** Taps a link of the page, as one page load. */
    private Intent tap(String url) {
        // The client must claim every tapped URL by returning true. The result is the next started
        // activity, or null if nothing was started.
        assertTrue(url, client.shouldOverrideUrlLoading(web, url));
        client.onPageFinished(web, url);
        return shadowOf(app).getNextStartedActivity();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void linkModuleLoadsItsUrlWithTitleAndProgress() {
        // The Home link loads with an Accept-Language header and the app's own user agent.
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());
        assertEquals("en-US,en;q=0.8", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));
        assertEquals(app.userAgent, web.getSettings().getUserAgentString());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onReceivedTitle(web, "Example Domain");
        // The page title becomes the action bar title.
        assertEquals("Example Domain", activity.getSupportActionBar().getTitle());
        ProgressBar progress = activity.findViewById(R.id.web_progress);
        // Progress below 100 shows the bar at that value, and 100 hides it with GONE.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void htmlModuleLoadsItsHtmlOnTheBaseUrl() {
        open(1);
        // The HTML module is loaded as data on its fixed base URL, not fetched.
        assertEquals("http://wellaren_base", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Guide</h1>"));
    }

    @Test
    public void menuShowsStateAndThemeIcons() {
        Menu menu = menu();
        // With no history and nothing loading, back and cancel are hidden, and the icons follow
        // the light theme.
        assertFalse(menu.findItem(R.id.menu_backward).isVisible());
        assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
        assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
        assertEquals(R.drawable.holo_light_navigation_back, icon(menu, R.id.menu_backward));
        assertEquals(R.drawable.ic_refresh_black_24dp, icon(menu, R.id.menu_refresh));

        // A started page and two history entries make back and cancel visible.
        client.onPageStarted(web, "https://www.example.com/next", null);
        shadowOf(web).pushEntryToHistory("https://www.example.com/");
        shadowOf(web).pushEntryToHistory("https://www.example.com/next");
        // In dark mode the back icon and the refresh icon switch to their dark-theme versions.
        app.config.theme.PrimaryBgColor = "DARK";
        menu = menu();
        assertTrue(menu.findItem(R.id.menu_backward).isVisible());
        assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
        assertEquals(R.drawable.holo_dark_navigation_back, icon(menu, R.id.menu_backward));
        assertEquals(R.drawable.ic_refresh_white_24dp, icon(menu, R.id.menu_refresh));

        open(1);
        assertFalse("HTML has nothing to refresh", menu().findItem(R.id.menu_refresh).isVisible());
    }

    @Test
    public void loadErrorShowsPageNotFoundAndRefreshLoadsTheModuleAgain() {
        web.loadUrl("https://www.example.com/gone");
        // An error shows its description as a toast and loads the not-found page as data.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://www.example.com/gone");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Page not found</h1>"));

        // The first refresh after an error loads the module's URL again without calling reload.
        fragment().onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());
        assertEquals(0, shadowOf(web).getReloadInvocations());
        // The error state is gone by now, so this refresh calls reload.
        fragment().onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        assertEquals("without an error refresh reloads", 1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void linksOpenTheAppsScreensAndOutsideApps() {
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.M; // as on Android 6: starts outside an activity throw
        open(1);
        // An ordinary site link opens the in-app browser with the link in the URL extra.
        Intent page = tap("https://www.example.com/about");
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.example.com/about", page.getStringExtra("URL"));
        // A media file link goes to the action screen, and the custom video and audio prefixes go
        // to the two players.
        assertEquals(WebActionActivity.class.getName(), tap("https://www.example.com/media/clip.mp4").getComponent().getClassName());
        assertEquals(ExoMediaPlayerActivity.class.getName(), tap("wellaren.video:https://www.example.com/media/tour.mp4").getComponent().getClassName());
        assertEquals(MediaPlayerActivity.class.getName(), tap("wellaren.audio:https://www.example.com/media/welcome.mp3").getComponent().getClassName());
        // A link that begins with the HTML base URL loses that prefix, and the rest gets an http
        // scheme.
        assertEquals("http://www.example.com", tap("http://wellaren_basewww.example.com").getStringExtra("URL"));

        // Phone, the wtai call form (rewritten as a tel uri), mail and store links all leave the
        // app.
        assertEquals(Intent.ACTION_DIAL, tap("tel:5550100").getAction());
        assertEquals(Uri.parse("tel:5550100"), tap("wtai://wp/mc;5550100").getData());
        assertEquals(Intent.ACTION_SENDTO, tap("mailto:team@example.com").getAction());
        assertEquals(Uri.parse("market://details?id=com.example"), tap("market://details?id=com.example").getData());
        // The YouTube prefix becomes the YouTube app's uri scheme, and an RSS link is passed on as
        // is.
        assertEquals(Uri.parse("vnd.youtube:dQw4w9WgXcQ"), tap("wellaren.youtube:dQw4w9WgXcQ").getData());
        assertEquals(Uri.parse("https://www.example.com/latest.rss"), tap("https://www.example.com/latest.rss").getData());
        // An intent uri falls back to a store search for the package it names.
        assertEquals(Uri.parse("market://search?q=pname:com.example.scanner"),
                tap("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end").getData());
    }

    @Test
    public void applicationLinksAndDownloadsAreQueuedIntoTheDownloadFolder() {
        // The permission is granted first so the download goes ahead instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(1);
        // A PDF link is queued as a download instead of being opened.
        tap("https://www.example.com/files/guide.pdf");
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals("guide.pdf", request.getTitle());
        // The file goes to the app's own downloads folder under its file name.
        assertEquals(Uri.fromFile(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "guide.pdf")), request.getDestination());
        // By default both wifi and mobile networks are allowed.
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, request.getAllowedNetworkTypes());
        assertEquals("Downloading: guide.pdf", ShadowToast.getTextOfLatestToast());

        // Once the wifi-only preference is set, later requests allow wifi only.
        app.getSharedPreferences("wellaren", Context.MODE_PRIVATE).edit().putBoolean("download_wifi_only", true).commit();
        // The URL has no file name, so the title comes from the Content-Disposition header.
        shadowOf(web).getDownloadListener().onDownloadStart("https://www.example.com/download?id=7", app.userAgent,
                "attachment; filename=\"report.pdf\"", "application/pdf", 1024);
        request = shadowOf(downloads().getRequest(1));
        assertEquals("report.pdf", request.getTitle());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
    }

    @Test
    public void downloadWithoutStoragePermissionAsksForIt() {
        shadowOf(web).getDownloadListener().onDownloadStart("https://www.example.com/files/guide.pdf", app.userAgent,
                null, "application/pdf", 1024);
        // Without the permission nothing is queued, and the activity asks for it; the test expects
        // request code 123.
        assertEquals(0, downloads().getRequestCount());
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void pickedFileGoesBackToThePage() {
        // A one-slot holder lets the anonymous callback hand its value back to the test.
        final Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        };
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onShowFileChooser(web, callback, null);
        // The picker is started for a result as a chooser intent.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/photo.jpg")));
        // The picked uri reaches the page's callback as a one-element array.
        assertEquals(Uri.fromFile(new File("/sdcard/photo.jpg")), picked[0][0]);

        chrome.onShowFileChooser(web, callback, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Cancelling hands the callback null, which overwrites the earlier value.
        assertNull(picked[0]);
    }

    @Test
    public void javascriptBridgeShowsToastsAndAnswersTheTheme() {
        // The bridge is registered on the page under the name WellaRen.
        WebFragment.JsBridge bridge = (WebFragment.JsBridge) shadowOf(web).getJavascriptInterface("WellaRen");
        bridge.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Under the default theme the bridge reports LIGHT.
        assertEquals("LIGHT", bridge.getDisplayTheme());
    }

    @Test
    public void moduleWithAdsShowsTheBannerAndTracksTheView() {
        // Home shows one ad banner in the toolbar slot and logs a view event under the Analytics
        // tag.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.admob_web_toolbar)).getChildCount());
        assertEquals("view: Web", ShadowLog.getLogsForTag("Analytics").get(0).msg);
        open(1);
        // Guide has no ads, so the slot is empty after switching.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.admob_web_toolbar)).getChildCount());
    }

    @Test
    public void commentLoginAndLogoutPagesReloadTheModule() {
        web.loadUrl("https://disqus.com/embed/comments");
        // Starting a comment-host page while the comment embed is loaded makes the module's URL
        // load again.
        client.onPageStarted(web, "http://comment.example.com/thread", null);
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());

        web.loadUrl("https://disqus.com/embed/comments");
        // Finishing a logout page also loads the module again and clears the history.
        client.onPageFinished(web, "http://disqus.com/logout/");
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).wasClearHistoryCalled());
    }
}
