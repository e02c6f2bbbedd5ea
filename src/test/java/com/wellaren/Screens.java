/*
 * Static helpers: await is how the tests let posted main-thread work and background results run,
 * and texts flattens a view tree into an ordered list that equality assertions can compare.
 */
package com.wellaren;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the launcher share: waiting for background work, and the texts that a screen shows. */
final class Screens {

    private Screens() {
    }

    /** Runs the main looper until the condition holds or the time is up; false when it never held. */
    static boolean await(Callable<Boolean> condition, long millis) throws Exception {
        // The loop runs on wall-clock time and sleeps 20 ms between rounds so background threads
        // can progress. The condition is checked after each idle, so work posted before then is
        // seen.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the shown text views under the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible hides its whole subtree, so nothing below it is read.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped. The walk is pre-order, so a row's title comes before the texts
        // of its children, and those come in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
