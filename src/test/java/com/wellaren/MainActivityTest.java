/*
 * Robolectric tests of MainActivity's navigation: the modules it lists, the fragment each entry
 * opens, the drawer opening from the home button, and which activity results make it rebuild the
 * shown fragment. Fragments are always looked up after the main looper runs, so that queued
 * transactions have been applied.
 */
package com.wellaren;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.wellaren.activity.MainActivity;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;
import com.kbc.play.along.registration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Fragment shown(MainActivity activity) {
        // Idles first so that transactions queued by clicks or results are applied before the
        // lookup.
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void listsTheModulesOpensTheFirstAndTheTappedOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView navigation = activity.findViewById(R.id.navigation);
        assertEquals(Arrays.asList("Home", "Guide", "Forum"), Arrays.asList(String.valueOf(navigation.getItemAtPosition(0)),
                String.valueOf(navigation.getItemAtPosition(1)), String.valueOf(navigation.getItemAtPosition(2))));
        // The first module, a WebFragment with ModuleId 1, opens on start without a click.
        assertEquals(1, ((WebFragment) shown(activity)).getArguments().getLong("ModuleId"));

        navigation.performItemClick(null, 2, 2);
        assertEquals(3, ((ForumAccountFragment) shown(activity)).getArguments().getLong("ARG_MODULE_ID"));

        // The home button is what asks the drawer to open.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        for (int frame = 0; frame < 30; frame++) {
            // the drawer slides as it is drawn, and nothing draws in the host
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void signInAndSignUpResultsRefreshTheNavigation() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ListView) activity.findViewById(R.id.navigation)).performItemClick(null, 2, 2);
        Fragment before = shown(activity);
        // Request 3 cancelled and request 5 with OK both leave the same fragment instance in
        // place.
        shadowOf(activity).callOnActivityResult(3, Activity.RESULT_CANCELED, null);
        assertSame(before, shown(activity));
        shadowOf(activity).callOnActivityResult(5, Activity.RESULT_OK, null);
        assertSame(before, shown(activity));

        // Requests 3 and 7 with OK, the codes that the forum test expects for sign-in and sign-up,
        // each put in a new fragment for the same module.
        shadowOf(activity).callOnActivityResult(3, Activity.RESULT_OK, null);
        Fragment signedIn = shown(activity);
        assertNotSame(before, signedIn);
        assertEquals(3, signedIn.getArguments().getLong("ARG_MODULE_ID"));
        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
        assertNotSame(signedIn, shown(activity));
    }
}
