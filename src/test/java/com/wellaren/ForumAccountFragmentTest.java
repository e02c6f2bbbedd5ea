/*
 * Robolectric tests of the forum account page. Each test starts a local forum server on a fixed
 * port from a JSON data file, then opens the page through MainActivity's navigation or a bare host
 * activity. The tests drive it by tapping card rows and filling the sign-in and sign-up screens.
 * They wait for background work with Screens.await, which idles the main looper between checks,
 * and read the app's preferences and module object to see what was saved. start must run before
 * each test and stop after it, because every server binds the same port.
 */
package com.wellaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.forum.account.ForumAccountFragment;
import com.kbc.play.along.registration.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import forum.server.ForumServer;
import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The forum module's account page and the screens it opens, against the forum server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    /**
     * The path is resolved against the working directory of the test run. The guest test edits a
     * temporary copy and leaves this file unchanged.
     */
    private static final File DATA = new File("stubs/forum/server/forum.json");
    private ForumServer server;
    private ApplicationContext app;
    private ForumModule module;
    private FragmentActivity activity;

    @Before
    public void start() throws Exception {
        // A new server is built from the file for every test, and the tests rely on that fresh
        // data: the sign-up test ends with four members, while the list test still expects three.
        server = new ForumServer(18089, DATA);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The forum module has id 3, sits at navigation position 2 and carries the credentials and
        // session that the tests set and inspect.
        module = app.forumManager.getModule(3);
    }

    @After
    public void stop() {
        // Stops whichever server is current, including the one that the guest test puts in place
        // of the first.
        server.stop();
    }

    /**
     * Stored per module before the page opens, so the page signs in by itself while it loads.
     */
    private void saveCredentials(String userName, String password) {
        app.preferences.setUserName(module, userName);
        app.preferences.setPassword(module, password);
    }

    /** Opens the forum module from the navigation and waits until the page shows the text. */
    private List<String> openForum(String text) throws Exception {
        // Each call builds a new MainActivity, and the click at position 2, the Forum entry, swaps
        // in the account fragment.
        activity = Robolectric.setupActivity(MainActivity.class);
        ((ListView) activity.findViewById(R.id.navigation)).performItemClick(null, 2, 2);
        return shown(text);
    }

    private List<String> shown(final String text) throws Exception {
        // After five seconds without the text it still returns what is shown, so the caller's
        // equality check reports the actual texts rather than a timeout.
        Screens.await(() -> Screens.texts(activity.findViewById(R.id.content)).contains(text), 5000);
        return Screens.texts(activity.findViewById(R.id.content));
    }

    /** Taps the card row with the label. */
    private void tap(String label) {
        List<View> rows = new ArrayList<>();
        // Collects the views whose text contains the label, then clicks the parent of the first
        // match, which is the row that holds it. Without a match, get(0) throws.
        activity.findViewById(R.id.content).findViewsWithText((ArrayList<View>) rows, label, View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
    }

    /** Fills the sign-in or sign-up form of the intent and sends it. */
    private Activity send(Intent form, String userName, String password) throws Exception {
        // The form screen is built straight from the intent and not through the host, so its
        // result has to be handed back by hand.
        Activity screen = screen(form);
        // The fields are taken by position: child 0 is the user name, 1 is the password and 2 is
        // the send button.
        LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(userName);
        ((EditText) layout.getChildAt(1)).setText(password);
        // Cleared so that the wait below only sees a toast that this send produces.
        ShadowToast.reset();
        layout.getChildAt(2).performClick();
        // Either outcome ends the wait: an accepted form finishes its screen, and a refused one
        // shows a toast while the screen stays open.
        Screens.await(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null, 5000);
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Activity screen(Intent intent) throws Exception {
        // The intent has to name a component, because its class name picks the activity to build;
        // setup runs the whole start-up lifecycle.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** The lines of the list screen that the intent starts. */
    private static List<String> list(Intent intent) throws Exception {
        Activity screen = screen(intent);
        // The list screen's list view is the first child of its content view.
        ListView list = (ListView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // A refusal toast also ends the wait, so a refused list comes back empty instead of timing
        // out, as the guest test expects.
        Screens.await(() -> list.getCount() > 0 || ShadowToast.getLatestToast() != null, 5000);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each item is cast to String, so the screens must back their lists with plain
            // strings.
            lines.add((String) list.getItemAtPosition(i));
        }
        return lines;
    }

    private Intent started() {
        // Reads from the application's queue of started activities, which hands out each start
        // once and in order, so every tap that starts a screen is followed by exactly one call.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void signedOutPageOffersSignInSignUpAndTheForumRows() throws Exception {
        // When signed out, the account card shows only the sign-in and sign-up rows, and the forum
        // card's rows follow it.
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up", "Forum", "People", "Statistics"), openForum("Statistics"));
        SimpleDraweeView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        // With the default light theme, the avatar is the light default resource.
        assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // Only the account card shows a header icon.
        assertEquals(View.GONE, activity.findViewById(R.id.card_forum).findViewById(R.id.card_header_ico).getVisibility());
    }

    @Test
    public void darkThemeTakesTheDarkLayoutsAndAvatar() throws Exception {
        // Changed on the shared config before the activity is created, so the page is built in
        // dark mode from the start.
        app.config.theme.PrimaryBgColor = "DARK";
        openForum("Statistics");
        SimpleDraweeView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        assertEquals(R.drawable.default_avatar_dark, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        TextView title = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
    }

    @Test
    public void savedCredentialsSignInAndRefreshOrAReturningScreenReloads() throws Exception {
        saveCredentials("alice", "wonderland");
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out", "Forum", "People", "Statistics"),
                openForum("alice"));
        SimpleDraweeView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        // The avatar arrives from the server in the background, and a BitmapDrawable shows it has
        // replaced the default resource.
        assertTrue(Screens.await(() -> avatar.getDrawable() instanceof BitmapDrawable, 5000));
        assertEquals("http://localhost:18089/avatar/alice.png", avatar.getController().uri.toString());

        CardViewNative account = activity.findViewById(R.id.card_account);
        ForumAccountFragment fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // Both reload paths are checked in turn: the refresh menu item, and any activity result,
        // even an unknown request code such as 111 that was cancelled.
        for (Runnable reload : new Runnable[]{() -> fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh)),
                () -> fragment.onActivityResult(111, Activity.RESULT_CANCELED, null)}) {
            // The card is taken before each reload, and an identity check then shows that the
            // account card was built again.
            b_2 card = account.getCard();
            reload.run();
            assertTrue(Screens.await(() -> account.getCard() != card, 5000));
        }
    }

    @Test
    public void signInSavesTheCredentialsAndThePageShowsTheUser() throws Exception {
        openForum("Statistics");
        tap("Sign in");
        // Sign-in starts for a result; the test expects request code 3 and the module id as the
        // ARG_MODULE_ID extra.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        assertEquals(3, request.intent.getLongExtra("ARG_MODULE_ID", 0));

        // A wrong password keeps the screen open, shows a toast and leaves the module signed out.
        Activity refused = send(request.intent, "alice", "rabbit");
        assertFalse(refused.isFinishing());
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(module.isSignedIn());

        // The right password finishes the screen with RESULT_OK and stores the user name for the
        // module.
        Activity signedIn = send(request.intent, "alice", "wonderland");
        assertEquals(Activity.RESULT_OK, shadowOf(signedIn).getResultCode());
        assertEquals("alice", app.preferences.getUserName(module));
        // The result is handed back to the host by hand, which makes the page reload and show the
        // user first.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("alice", shown("alice").get(0));
    }

    @Test
    public void signUpRegistersNewMembersAndRefusesTakenNames() throws Exception {
        openForum("Statistics");
        tap("Sign up");
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The test expects sign-up to use request code 7.
        assertEquals(7, request.requestCode);
        // The name differs only in case from an existing member and is still refused as taken.
        send(request.intent, "Bob", "pass");
        assertEquals("The user name is taken", ShadowToast.getTextOfLatestToast());
        // An empty user name is refused before anything is registered.
        send(request.intent, "", "pass");
        assertEquals("A user name and a password are needed", ShadowToast.getTextOfLatestToast());

        // A new member gets the next id, 4 after the three seeded members, and the statistics
        // member count goes from 3 to 4.
        assertEquals(Activity.RESULT_OK, shadowOf(send(request.intent, "dave", "pass")).getResultCode());
        assertEquals(4, module.account.userId);
        assertEquals("Members: 4", app.forumManager.getList(3, "statistics").get(0));
    }

    @Test
    public void signOutAsksThenClearsTheCredentialsAndTheSession() throws Exception {
        saveCredentials("alice", "wonderland");
        openForum("alice");
        tap("Sign out");
        // Sign-out first asks for confirmation in a dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign out of the forum?", shadowOf(dialog).getMessage());
        // The session is copied before confirming so it can be put back afterwards.
        String session = module.session;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Account", shown("Sign in").get(0));
        assertNull(app.preferences.getUserName(module));
        // Putting the old session back and asking for messages shows that the server ended the
        // session, and not just that the app forgot it: the call must fail with the sign-in
        // message.
        module.session = session;
        try {
            app.forumManager.getList(3, "messages");
            fail("the forum still knows the session");
        } catch (IOException refused) {
            assertEquals("Sign in first", refused.getMessage());
        }
    }

    @Test
    public void signOutInAnotherScreenClearsTheCredentials() throws Exception {
        saveCredentials("alice", "wonderland");
        // The fragment is hosted in a plain FragmentActivity and not in MainActivity, to check
        // that sign-out also works there.
        activity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.content);
        activity.setContentView(content);
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", 3);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        // commitNow adds the fragment at once, so it exists before the wait starts.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitNow();
        shown("Sign out");
        tap("Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clearing happens in the background after the confirmation, hence the wait.
        assertTrue(Screens.await(() -> app.preferences.getUserName(module) == null, 5000));
    }

    @Test
    public void rowsAndSearchOpenTheForumsLists() throws Exception {
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.M; // as on Android 6: starts outside an activity throw
        saveCredentials("alice", "wonderland");
        openForum("alice");
        tap("Messages");
        // Each row starts its own list screen; list builds that screen and reads its lines.
        assertEquals(Arrays.asList("bob: See you at the spring meetup", "carol: Thanks for the photos"), list(started()));
        tap("Conversations");
        assertEquals(Arrays.asList("Spring meetup plans"), list(started()));
        tap("Profile");
        assertEquals(Arrays.asList("alice", "Joined: 2024-03-02", "Messages sent: 1"), list(started()));
        tap("People");
        assertEquals(Arrays.asList("alice", "bob", "carol"), list(started()));
        tap("Statistics");
        // Statistics are counts drawn from the seed data.
        assertEquals(Arrays.asList("Members: 3", "Topics: 4", "Messages: 3", "Conversations: 2"), list(started()));
        ((ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).onQueryTextSubmit("MEETUP");
        assertEquals(Arrays.asList("Spring meetup"), list(started()));
        // Only checks that the settings screen can be set up without throwing.
        Robolectric.buildActivity(ForumSettingsActivity.class).setup();
    }

    @Test
    public void guestsSeeNoMembersWhereTheForumHidesThem() throws Exception {
        // The running server is stopped first because its replacement binds the same port.
        server.stop();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), "UTF-8"));
        // The copy turns off sign-up and hides members from guests; the rest of the seed data is
        // kept.
        data.getJSONObject("config").put("signUpEnabled", "0").put("guestViewMembers", "0");
        File closed = new File(Files.createTempDirectory("forum").toFile(), "forum.json");
        Files.write(closed.toPath(), data.toString().getBytes("UTF-8"));
        server = new ForumServer(18089, closed);

        // Without sign-up and with members hidden, the Sign up and People rows are missing.
        assertEquals(Arrays.asList("Account", "Sign in", "Forum", "Statistics"), openForum("Statistics"));
        // The page has no People row now, so the people screen is started directly; the server
        // refuses, the list stays empty and a toast explains why.
        assertTrue(list(new Intent(app, com.wellaren.activity.forum.ForumPeopleActivity.class).putExtra("ARG_MODULE_ID", 3L)).isEmpty());
        assertEquals("Sign in to see the members", ShadowToast.getTextOfLatestToast());
    }
}
