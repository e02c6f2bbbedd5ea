/*
 * Keeps one ForumModule per module id in memory and sends HTTP requests to the forum's url plus a
 * path, reading JSON back. Every request sends the module's stored session cookie and saves any
 * new one, so sign-in state lives in the cached object that all screens share. Sign-in and sign-up
 * read the public userName and password fields, which must be set first. A reply other than 200
 * becomes an IOException that carries the error body.
 */
package com.wellaren.manager;

import android.net.Uri;

import com.wellaren.data.DbManager;
import com.wellaren.entity.forum.ForumModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks JSON over HTTP to the forum at a forum module's Url, keeping its session cookie. A refusal
 * of the forum is an IOException with the forum's reason as its message.
 */
public final class ForumManager {
    private final DbManager dbManager;
    /**
     * Entries are never removed, so sign-in state lasts as long as the process; an id with no
     * Forum row stores null and is queried again on the next call.
     */
    private final Map<Long, ForumModule> modules = new HashMap<Long, ForumModule>();

    public String userName;
    public String password;

    public ForumManager(DbManager dbManager) {
        this.dbManager = dbManager;
    }

    /** One object per module, so that every screen sees the account that sign-in sets. */
    public synchronized ForumModule getModule(long moduleId) {
        // synchronized so two threads asking for the same id at once share one object.
        ForumModule module = modules.get(moduleId);
        if (module == null) {
            module = dbManager.getForumModule(moduleId);
            modules.put(moduleId, module);
        }
        return module;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        ForumModule module = getModule(moduleId);
        // form is null, so this is a GET.
        JSONObject json = new JSONObject(request(module, "config", null));
        ForumModule.ForumConfig config = new ForumModule.ForumConfig();
        // optString gives "" when the forum leaves a key out.
        config.signUpEnabled = json.optString("signUpEnabled");
        config.guestViewMembers = json.optString("guestViewMembers");
        module.forumConfig = config;
    }

    public boolean hasCredentials() {
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /** Signs in with the credentials; with none, or refused, the module stays signed out. */
    public void signIn(long moduleId) throws IOException, JSONException {
        sendAccount(moduleId, "signin");
    }

    /** Registers the credentials as a new member and signs in. */
    public void signUp(long moduleId) throws IOException, JSONException {
        sendAccount(moduleId, "signup");
    }

    private void sendAccount(long moduleId, String path) throws IOException, JSONException {
        // With no credentials the call returns without contacting the forum and leaves the module
        // as it was.
        if (!hasCredentials()) {
            return;
        }
        ForumModule module = getModule(moduleId);
        JSONObject json = new JSONObject(request(module, path,
                "user=" + Uri.encode(userName) + "&password=" + Uri.encode(password)));
        ForumModule.Account account = new ForumModule.Account();
        // getLong and getString throw JSONException when the reply lacks userId or userName, so
        // the account is not set.
        account.userId = json.getLong("userId");
        account.userName = json.getString("userName");
        // avatarUrl may be absent, and is null then.
        account.avatarUrl = json.optString("avatarUrl", null);
        module.account = account;
    }

    public boolean signOut(long moduleId) {
        ForumModule module = getModule(moduleId);
        // The account is cleared before the request and the session in finally, so the module is
        // signed out locally even when the forum cannot be reached; the result only tells whether
        // the forum answered 200.
        module.account = null;
        try {
            // An empty form still makes this a POST with an empty body.
            request(module, "signout", "");
            return true;
        } catch (IOException ex) {
            return false;
        } finally {
            module.session = null;
        }
    }

    /** The lines of one of the forum's lists, such as "messages" or "search?q=word". */
    public List<String> getList(long moduleId, String path) throws IOException, JSONException {
        JSONArray json = new JSONArray(request(getModule(moduleId), path, null));
        List<String> items = new ArrayList<String>();
        // The reply must be a JSON array; each element is turned into its string form, e.g.
        // [1,"a"] gives "1" and "a".
        for (int i = 0; i < json.length(); i++) {
            items.add(json.getString(i));
        }
        return items;
    }

    private static String request(ForumModule module, String path, String form) throws IOException {
        // path is appended as is, so url must end with a slash; path may carry a query string.
        HttpURLConnection connection = (HttpURLConnection) new URL(module.url + path).openConnection();
        try {
            if (module.session != null) {
                connection.setRequestProperty("Cookie", module.session);
            }
            if (form != null) {
                // Turning on output makes the request a POST.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Reading a header sends the request and waits for the reply, so the form must be
            // written before this.
            String cookie = connection.getHeaderField("Set-Cookie");
            if (cookie != null) {
                // Only the name=value part before the first ";" is kept, e.g. "sid=abc; Path=/"
                // stores "sid=abc"; since this runs before the status check, an error reply can
                // replace the session too.
                module.session = cookie.split(";")[0];
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(read(connection.getErrorStream()));
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read blocks until it gets at least one byte or returns -1 at the end, so the loop stops
        // exactly at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Decoding the whole body at once keeps a multi-byte character that falls across two
        // 4096-byte reads intact.
        return bytes.toString("UTF-8");
    }
}
