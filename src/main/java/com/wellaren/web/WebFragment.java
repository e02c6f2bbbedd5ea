/*
 * Shows one module's web content in a WebView: either a remote link or inline HTML, read from the
 * database in onCreate. WebClient routes every navigation, sending custom schemes, media,
 * downloads and share links to other activities and keeping only ordinary page loads in the view.
 * ChromeClient drives the progress bar, the action bar title and the file-upload pickers; their
 * pending callbacks live in fragment fields until onActivityResult answers them. The isInitialPage
 * and isRedirect flags are shared between the page callbacks and onPrepareOptionsMenu, which uses
 * them to choose between refresh and cancel. onCreate must run before onViewCreated, because view
 * setup reads appContext, web and module.
 */
package com.wellaren.web;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.AdBannerHelper;
import com.wellaren.helper.LocaleUtil;
import com.wellaren.util.FilePathUtil;
import com.wellaren.util.MimeTypeUtil;
import com.kbc.play.along.registration.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment whose menu offers back, forward, refresh and cancel for the embedded WebView. The
 * hosting activity must be an AppCompatActivity, and onResume further requires a MainActivity.
 */
public final class WebFragment extends Fragment {

    /**
     * Request code used by all four file-chooser entry points. onActivityResult ignores results
     * that carry any other code.
     */
    private static final int RESPONSE_FILECHOOSER = 1;

    private ApplicationContext appContext;
    /**
     * Read from the "ModuleId" argument. Bundle.getLong yields 0 when the key is absent, so the
     * argument must always be supplied.
     */
    private Long moduleId;
    /**
     * Holds the content type and data. A type of "Link" means the data is a URL; any other type
     * means the data is HTML, loaded under baseUrl.
     */
    private Web web;
    /**
     * Used only for its guid, which selects the module config that decides whether an ad banner is
     * shown.
     */
    private Module module;

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Pending upload callback from the single-Uri openFileChooser variants. It is set by
     * ChromeClient and cleared after onActivityResult answers it.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending callback from onShowFileChooser, which expects an array of Uris. It is cleared
     * together with filePathCallback.
     */
    private ValueCallback<Uri[]> filePathCallbackLollipop;

    /**
     * Last URL that shouldOverrideUrlLoading routed. A second request for the same URL is
     * swallowed by returning true, until onResume resets this field to null.
     */
    private String currentUrl;
    /**
     * Set when the generated not-found page replaces content. Refresh then reloads the module's
     * own content instead of calling reload(), which would only repeat the current error page.
     */
    private boolean hasError;
    /**
     * Base URL for inline HTML and the error page. onPageStarted ignores this exact URL, and
     * shouldOverrideUrlLoading sends any URL starting with it to WebBrowserActivity.
     */
    private String baseUrl = "http://wellaren_base";
    /**
     * Becomes true when a page finishes with no redirect pending, and false as soon as a load
     * starts. onPrepareOptionsMenu shows refresh only while this is true.
     */
    boolean isInitialPage = true;
    /**
     * Set when a navigation is requested while a page is still loading. Such a navigation is
     * loaded inside the view rather than routed, and this flag delays the menu update to the final
     * page.
     */
    boolean isRedirect = false;

    private ViewGroup adContainer;
    private AdBannerHelper adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object is cast to ApplicationContext, so the app must declare that class
        // as its Application.
        appContext = (ApplicationContext) getActivity().getApplicationContext();

        Bundle args = getArguments();
        moduleId = args.getLong("ModuleId");
        web = appContext.dbManager.getWeb(moduleId);
        module = appContext.dbManager.getModule(moduleId);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
        // The title starts as the app name, and ChromeClient.onReceivedTitle replaces it once a
        // page reports a non-empty title.
        actionBar.setTitle(com.firebase.ui.auth.R.string.app_name);

        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    public final class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            // The toast uses the context passed in, which is the hosting activity.
            Toast.makeText(this.context, toast, Toast.LENGTH_SHORT).show();
        }


        @JavascriptInterface
        public String getDisplayTheme() {
            // Returns the current theme's PrimaryBgColor string, so page script can match its own
            // colours to the app.
            return appContext.themeManager.currentTheme.PrimaryBgColor;
        }

    }
    /**
     * Decides for each navigation whether the WebView loads it itself or hands it off, and keeps
     * the loading flags and menu in step.
     */
    final class WebClient extends WebViewClient {
        public WebClient() {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Any start of a load clears isInitialPage, and invalidating the menu re-runs
            // onPrepareOptionsMenu, so cancel replaces refresh while the page loads.
            isInitialPage = false;
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }

            if (url.equals("http://wellaren_base")) {
                return;
            } else if (url.startsWith("http://comment")) {
                loadContent(view);
                return;
            } else if (url.startsWith("http://disqus.com/_ax/google/complete/") || url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                super.onPageStarted(view, url, favicon);
                return;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Flag trace: a plain load finishes with isRedirect false, so isInitialPage becomes
            // true and the menu is refreshed. When a redirect was flagged, isInitialPage stays
            // false, the else branch clears isRedirect, and the menu update waits for the next
            // finish.
            if (!isRedirect) {
                isInitialPage = true;
            }

            if (isInitialPage && !isRedirect) {
                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            } else {
                isRedirect = false;
            }
            // On the logout page all cookies are removed and the module content is reloaded.
            // History is then cleared so back cannot return to the login pages.
            if (url.startsWith("http://disqus.com/logout")) {
                CookieManager cm = CookieManager.getInstance();
                cm.removeAllCookie();
                loadContent(view);
                webView.clearHistory();
                return;
            } else if (url.startsWith("http://disqus.com/next/login-success/") || url.startsWith("http://disqus.com/_ax/twitter/complete/")){
                loadContent(view);
                webView.clearHistory();
                return;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error description is shown as a toast before the error page replaces the view.
            Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();

            // hasError is set before the error page loads, so a refresh pressed afterwards goes
            // back to the module content.
            hasError = true;
            // The error page is built from string resources and loaded under baseUrl with an empty
            // history URL.
            webView.loadDataWithBaseURL(baseUrl,
                    "<html><head>"
                            + "<meta charset=\"utf-8\"> "
                            + "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> "
                            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> "
                            + "<title>" + getString(R.string.page_not_found) + "</title> "
                            + "<style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} "
                            + ".material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> "
                            + "</head> "
                            + "<body> "
                            + "<center> "
                            + "<div class=\"container\"> "
                            + "<center><div class=\"material404\"><h1>" + getString(R.string.page_not_found) + "</h1> <br /> <p>" + getString(R.string.page_not_found_desc) + "<br></p></div></center> <br /> "
                            + "</div> "
                            + "</center>"
                            + " </body> </html>", "text/html", "UTF-8", "");
        }

        /**
         * The checks run in a fixed order and the first match wins. Returning true means the
         * WebView does not load the URL; returning false lets it load the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A navigation that arrives while a page is still loading (isInitialPage false) is
            // treated as a redirect. isInitialPage is then cleared, either way, until
            // onPageFinished.
            if (!isInitialPage) {
                isRedirect = true;
            }
            isInitialPage = false;

            // Requests for simple-loading.html are dropped: true is returned and nothing is
            // opened.
            if (url.endsWith("simple-loading.html")) {
                return true;
            } else if (url.endsWith("/latest.rss")) {
                // hand feed links to an external app
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.contains("//redirect.disqus.com")
                    || url.startsWith("https://www.facebook.com/sharer.php")
                    || url.startsWith("https://twitter.com/intent/tweet?url=")
                    || url.equals("http://disqus.com/")
                    || url.equals("http://disqus.com/account/")
                    || url.startsWith("http://docs.disqus.com/kb")) {
                // comment and share pages open outside the app
                String externalUrl = url.startsWith("//") ? "http:" + url : url;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                startActivity(intent);
                return true;
            }
            if (url == null) {
                return false;
            }

            // This must come before any routing, so repeated callbacks for one link launch at most
            // one activity.
            if (currentUrl != null && currentUrl.equals(url)) {
                return true;
            }
            currentUrl = url;

            try {
                // market: links go to whatever app handles them.
                if (url != null && url.startsWith("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                    return true;
                }

                try {
                    if (url != null && url.startsWith("wellaren.youtube:")) {
                        // The bare prefix with nothing after it falls through to later checks. For
                        // example, "wellaren.youtube:abc123" yields the id "abc123", sent as
                        // "vnd.youtube:abc123" and as the VIDEO_ID extra.
                        if (url.startsWith("wellaren.youtube:") && url.length() > "wellaren.youtube:".length()) {
                            String videoUrl = url.substring("wellaren.youtube:".length());

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoUrl));
                            intent.putExtra("VIDEO_ID", videoUrl);
                            startActivity(intent);

                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {
                    if (url.startsWith("wellaren.video:")) {
                        String videoUrl = url.replace("wellaren.video:", "");

                        try {
                            Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
                            intent.putExtra("URL", videoUrl);

                            startActivity(intent);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                        // true is returned even when starting the player failed, so the WebView
                        // never tries to load the custom scheme.
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {
                    if (url.startsWith("wellaren.audio:")) {
                        String audioUrl = url.replace("wellaren.audio:", "");

                        try {
                            // The audio URL is stored in mediaManager before the player starts,
                            // because MediaPlayerActivity is launched without extras and must find
                            // the media there.
                            appContext.mediaManager.setMedia(audioUrl, audioUrl);
                            appContext.mediaManager.setVideo(false);

                            Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {
                    if (url.startsWith("http://wellaren_base")) {
                        Intent i = new Intent(getActivity(), WebBrowserActivity.class);
                        i.putExtra("URL", url.replace("http://wellaren_base", "http://"));
                        getActivity().startActivity(i);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {

                    // links of the form wtai://wp/mc;[tel number] are
                    // turned into a tel: uri
                    if (url.startsWith("wtai://wp/") && url.startsWith("wtai://wp/mc;")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + url.substring(13)));
                        startActivity(intent);

                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }

                try {
                    if (url.startsWith("tel:")) {
                        // ACTION_DIAL only pre-fills the dialer; it does not place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);

                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }

                // about: pages are left for the WebView to load.
                if (url.startsWith("about:")) {
                    return false;
                }

                if (url.startsWith("mailto:")) {
                    // ACTION_SENDTO with the mailto: Uri opens an email composer addressed from
                    // the link.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);

                    return true;
                }

                // A flagged redirect is loaded in this view with the app's Accept-Language header.
                // This happens before the scheme and MIME-type routing below, so a redirect target
                // is never handed off by those branches.
                if (isRedirect) {
                    try {

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("Accept-Language", LocaleUtil.getAcceptLanguage(appContext));
                        view.loadUrl(url, map);

                        return true;
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                // Remaining non-http(s) URLs are parsed as intent: URIs. A parse failure returns
                // false, leaving the URL to the WebView.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    Intent intent;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
                        return false;
                    }

                    try {
                        // When no activity can handle the intent but it names a package, a market
                        // search for "pname:<package>" opens instead.
                        if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
                            String packagename = intent.getPackage();
                            if (packagename != null) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packagename));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                startActivity(intent);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);

                        return false;
                    }

                    // The intent is marked BROWSABLE and its component and selector are cleared,
                    // so only activities that accept browsable implicit intents can receive it.
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                    }

                    try {
                        // startActivityIfNeeded returns false when no new activity was started.
                        // That case, and ActivityNotFoundException, fall through to the
                        // ACTION_VIEW fallback at the end.
                        if (getActivity().startActivityIfNeeded(intent, -1)) {
                            return true;
                        }
                    } catch (ActivityNotFoundException ex) {
                        ErrorLogger.log(ex);
                    }
                } else {
                    // The MIME type is guessed from the URL alone. Video, audio and image types go
                    // to WebActionActivity. Application types other than xhtml are downloaded, so
                    // "application/pdf" downloads while "application/xhtml+xml" opens in
                    // WebBrowserActivity, like every other or unknown type. Each path returns
                    // true, so non-redirect http(s) links never load in this view.
                    String mimetype = MimeTypeUtil.getMimeType(url);
                    if (mimetype != null && (mimetype.contains("video") || mimetype.contains("audio") || mimetype.contains("image"))) {
                        Intent i = new Intent(getActivity(), WebActionActivity.class);
                        i.putExtra("URL", url);
                        getActivity().startActivity(i);
                    } else if (mimetype != null && mimetype.contains("application") && !mimetype.contains("xhtml")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            // Without storage permission, a permission request is made with code
                            // 123 and nothing is downloaded; the link must be followed again once
                            // permission is granted.
                            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                            if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                                // The download folder is prepared before its destination Uri is
                                // requested.
                                appContext.fileManager.prepareDownloadFolder();
                                DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                                // No Content-Disposition is known here, so the file name comes
                                // from the URL and MIME type alone.
                                String fileName = appContext.fileManager.getFileName(null, url, mimetype);
                                request.setDestinationUri(appContext.fileManager.getDestinationUri(fileName));

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                } else {
                                    request.setShowRunningNotification(true);
                                }
                                // The Wi-Fi-only preference limits the allowed networks, and
                                // roaming is always disallowed.
                                if (appContext.preferences.isDownloadOnWifiOnly()) {
                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                                } else {
                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                }
                                request.setAllowedOverRoaming(false);

                                request.setTitle(fileName);
                                request.setDescription(url);
                                request.setMimeType(mimetype);

                                downloadManager.enqueue(request);
                                // The toast fires once the request is queued, not when the
                                // download completes.
                                Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
                            } else {
                                EasyPermissions.a(getActivity(), 123, perms);
                            }
                        } else {
                            Intent i = new Intent(getActivity(), WebBrowserActivity.class);
                            i.putExtra("URL", url);
                            getActivity().startActivity(i);
                        }
                    } else {
                        Intent i = new Intent(getActivity(), WebBrowserActivity.class);
                        i.putExtra("URL", url);
                        getActivity().startActivity(i);
                    }

                    return true;
                }
            } catch (Exception ex) {
                // Exceptions from the routing above are logged, and control continues to the
                // generic fallback.
                ErrorLogger.log(ex);
            }

            // fall back to any app that can view the url
            try {
                // A failure here returns false, so the WebView loads the URL itself as a last
                // resort.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(viewIntent);
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }

        // reloads the module's own link or html content
        private void loadContent(WebView view) {
            try {
                if (web.getType().equals("Link")) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Accept-Language", LocaleUtil.getAcceptLanguage(appContext));
                    view.loadUrl(web.getData(), map);
                } else {
                    view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Reports progress and titles to the fragment's UI, and opens the system content picker for
     * page file inputs.
     */
    final class ChromeClient extends WebChromeClient {
        /**
         * Separate from the fragment's progressBar. It is created lazily and used only as the
         * video loading view.
         */
        private ProgressBar progressBar;
        private AppCompatActivity activity;
        private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );
        /**
         * Taken from the activity given to the constructor, not from the fragment's own field.
         */
        private ApplicationContext appContext;

        public ChromeClient(AppCompatActivity activity) {
            this.activity = activity;
            this.appContext = (ApplicationContext) this.activity.getApplicationContext();
        }

        /**
         * Each openFileChooser variant stores its callback in the fragment's filePathCallback and
         * opens a chooser for any openable content. The accept type and capture arguments are
         * ignored, and onActivityResult answers the callback.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            filePathCallback = uploadMsg;
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*"); // 全て
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), RESPONSE_FILECHOOSER);
        }

        /**
         * Same flow as the single-argument variant; acceptType does not narrow the chooser.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            filePathCallback = uploadMsg;
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), RESPONSE_FILECHOOSER);
        }

        /**
         * Same flow again; the capture hint is not used.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            filePathCallback = uploadFile;
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), RESPONSE_FILECHOOSER);

        }

        /**
         * Stores the array callback for onActivityResult. Returning true tells the WebView that
         * the callback will be invoked later. fileChooserParams is not consulted, so every type is
         * offered.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            filePathCallbackLollipop = filePathCallback;
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*"); // 全て
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), RESPONSE_FILECHOOSER);
            return true;
        }

        public View getVideoLoadingProgressView() {
            if (progressBar == null) {
                // Built with the application context and reused for every later call.
                progressBar = new ProgressBar(appContext);
            }
            return progressBar;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The fragment's bar has max 100, set in onViewCreated. For example, 40 shows the bar
            // at 40 of 100, while 100 hides it and resets it to 0 for the next load.
            if (newProgress < 100) {
                WebFragment.this.progressBar.setVisibility(View.VISIBLE);
                WebFragment.this.progressBar.setProgress(newProgress);
            } else {
                WebFragment.this.progressBar.setVisibility(View.GONE);
                WebFragment.this.progressBar.setProgress(0);
            }
        }

        /**
         * Only non-empty titles replace the action bar title. Any exception is logged instead of
         * propagated.
         */
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            try {
                if (!TextUtils.isEmpty(title)) {
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
                    actionBar.setTitle(title);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and is expected to contain web_progress, web and
        // admob_web_toolbar.
        return inflater.inflate(R.layout.web_toolbar, null);
    }

    /**
     * Configures and loads the WebView. All setup sits in one try block, so a failure at any step
     * logs the exception and skips every later step.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        try {
            progressBar = view.findViewById(R.id.web_progress);
            progressBar.setMax(100);

            webView = view.findViewById(R.id.web);

            // Javascript and Cookies
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                webView.getSettings().setDomStorageEnabled(true);
            }

            // JavaScript is enabled, but scripts cannot open windows, multiple windows are off,
            // and form data and passwords are not saved. Zoom, plugins and geolocation are off,
            // and the user agent comes from appContext.
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            webView.getSettings().setUserAgentString(appContext.userAgent);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setGeolocationEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.getSettings().setDisplayZoomControls(false);
            }
            webView.getSettings().setUseWideViewPort(false);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            // The clients must be set before the first load below, so the initial navigation and
            // its progress are already handled.
            webView.setWebChromeClient(new ChromeClient((AppCompatActivity) getActivity()));
            webView.setWebViewClient(new WebClient());

            webView.setFocusableInTouchMode(true);
            webView.setFocusable(true);
            webView.setHorizontalScrollBarEnabled(false);
            // Down and up events request focus, so page inputs can take focus and the keyboard.
            // Returning false lets the WebView still handle the touch itself.
            webView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            // Handles downloads the WebView itself starts, using the same request setup as the
            // http branch of shouldOverrideUrlLoading. Here the Content-Disposition header also
            // feeds the file name. Below Gingerbread the URL is simply opened with ACTION_VIEW.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                            appContext.fileManager.prepareDownloadFolder();
                            DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                            String fileName = appContext.fileManager.getFileName(contentDisposition, url, mimetype);
                            request.setDestinationUri(appContext.fileManager.getDestinationUri(fileName));

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            } else {
                                request.setShowRunningNotification(true);
                            }
                            if (appContext.preferences.isDownloadOnWifiOnly()) {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            } else {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            }
                            request.setAllowedOverRoaming(false);

                            request.setTitle(fileName);
                            request.setDescription(url);
                            request.setMimeType(mimetype);

                            downloadManager.enqueue(request);
                            Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
                        } else {
                            // As in WebClient, a missing permission only triggers a request with
                            // code 123, and this download is not retried.
                            EasyPermissions.a(getActivity(), 123, perms);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                }
            });

            // Exposes JsBridge to page script as the global "WellaRen".
            webView.addJavascriptInterface(new JsBridge(getActivity()), "WellaRen");

            try {
                // CookieSyncManager is created before CookieManager is used. Third-party cookies
                // are accepted on Lollipop and later, the level where that setting exists.
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
                CookieSyncManager.getInstance().sync();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // A saved state restores the page and its history, so the module content is not
            // reloaded. Otherwise the module content loads fresh and hasError starts as false.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                if (web.getType().equals("Link")) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Accept-Language", LocaleUtil.getAcceptLanguage(appContext));
                    webView.loadUrl(web.getData(), map);
                } else {
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
                hasError = false;
            }

            // The ad banner shows only when the module's config enables it. adView is reused if
            // the fragment keeps it across view recreation, and the "Web" view is tracked only in
            // this case.
            if (appContext.moduleConfigManager.getConfig(module.getGuid()).IsShowAd) {
                adContainer = getView().findViewById(R.id.admob_web_toolbar);
                if(adView == null) {
                    adView = new AdBannerHelper(getActivity());
                }
                adView.show(adContainer);
                appContext.analyticsManager.trackView("Web");
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Pauses WebView processing while the fragment is paused. Below Honeycomb, WebView.onPause is
     * not public API, so it is invoked by reflection.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            } else {
                // Deal with old API
                try {
                    Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    com.google.c.a.a.a.a.a_2.a(e);
                }
            }
        }
    }

    /**
     * currentUrl is cleared so a link that launched another activity can be followed again after
     * the user returns. The WebView is resumed in the same way onPause paused it.
     */
    @Override
    public void onResume() {
        currentUrl = null;
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            } else {
                // Deal with old API
                try {
                    Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    com.google.c.a.a.a.a.a_2.a(e);
                }
            }
        }

        // The cast requires the host to be MainActivity; the up button is enabled on its action
        // bar.
        MainActivity activity = (MainActivity) getActivity();
        android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every action invalidates the menu, so back, forward, refresh and cancel visibility is
        // recomputed.
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // After an error, the current page is the generated error page, so the module
                // content is loaded again and hasError cleared. Without an error, a link reloads,
                // and HTML content is reloaded from its data.
                if (hasError) {
                    if (web.getType().equals("Link")) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("Accept-Language", LocaleUtil.getAcceptLanguage(appContext));
                        webView.loadUrl(web.getData(), map);
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                    hasError = false;
                } else {
                    if (web.getType().equals("Link")) {
                        webView.reload();
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                }
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_cancel:
                // Stops the current load; the flags keep their values until the WebView's next
                // callbacks.
                webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_forward:
                webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_backward:
                webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Back and forward are shown only when the WebView history allows them; they stay hidden
        // before the view exists.
        if (webView != null && webView.canGoBack()) {
            menu.findItem(R.id.menu_backward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_backward).setVisible(false);
        }

        if (webView != null && webView.canGoForward()) {
            menu.findItem(R.id.menu_forward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_forward).setVisible(false);
        }

        // Cancel shows while a load or redirect is in progress, and refresh shows once a page has
        // finished.
        if (!isInitialPage || isRedirect) {
            menu.findItem(R.id.menu_cancel).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        } else {
            menu.findItem(R.id.menu_cancel).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(true);
        }

        MenuItem refresh = menu.findItem(R.id.menu_refresh);
        MenuItem cancel = menu.findItem(R.id.menu_cancel);
        MenuItem forward = menu.findItem(R.id.menu_forward);
        MenuItem backward = menu.findItem(R.id.menu_backward);
        // Icons follow the theme mode, with light icons for the dark theme and dark icons for the
        // light theme.
        if (appContext.themeManager.getThemeMode() == ColorUtils.ThemeMode.DARK) {
            refresh.setIcon(R.drawable.ic_refresh_white_24dp);
            cancel.setIcon(R.drawable.holo_dark_navigation_cancel);
            forward.setIcon(R.drawable.holo_dark_navigation_forward);
            backward.setIcon(R.drawable.holo_dark_navigation_back);
        } else {
            refresh.setIcon(R.drawable.ic_refresh_black_24dp);
            cancel.setIcon(R.drawable.holo_light_navigation_cancel);
            forward.setIcon(R.drawable.holo_light_navigation_forward);
            backward.setIcon(R.drawable.holo_light_navigation_back);
        }

        // This overrides the flag-based choice above: refresh stays hidden for HTML content even
        // when no load is running.
        if (web.getType().equals("Link")) {
            refresh.setVisible(true);
        } else {
            refresh.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the page and its history into the bundle that onViewCreated later passes to
        // restoreState.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == RESPONSE_FILECHOOSER) {
            if (filePathCallback != null) {
                Uri results = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    results = data.getData();
                }
                if (results != null) {
                    final String filepath = FilePathUtil.getPath(getActivity(), results);
                    // FilePathUtil must return a non-null path here; new File(null) would throw.
                    results = Uri.fromFile(new File(filepath));
                    filePathCallback.onReceiveValue(results);
                } else {
                    filePathCallback.onReceiveValue(null);
                }
            }

            if (filePathCallbackLollipop != null) {
                Uri results = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    results = data.getData();
                }
                if (results != null) {
                    final String filepath = FilePathUtil.getPath(getActivity(), results);
                    results = Uri.fromFile(new File(filepath));
                    filePathCallbackLollipop.onReceiveValue(new Uri[]{results});
                } else {
                    filePathCallbackLollipop.onReceiveValue(null);
                }
            }

            // Both callbacks are cleared, so a later result cannot reach a stale callback and each
            // pick is answered only once.
            filePathCallback = null;
            filePathCallbackLollipop = null;
        }
    }
}
