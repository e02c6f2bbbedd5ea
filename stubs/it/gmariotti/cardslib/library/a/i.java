/*
 * Stand-in for cardslib's card header (not served by a registry here), under the name that the app's
 * shrunk build calls: a title and a layout that the card inflates and hands to a(View).
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    final int layout;
    /** The title. */
    public String A;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    public void a(String title) {
        A = title;
    }

    /** Fills the inflated header layout. */
    public void a(View inflatedView) {
    }
}
