/*
 * Stand-in for cardslib's card (not served by a registry here), under the name that the app's shrunk
 * build calls; only the members that the app calls, plus render for CardViewNative.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class b_2 {
    private final Context context;
    protected i header;

    public b_2(Context context) {
        this.context = context;
    }

    public Context m() {
        return context;
    }

    /** Adds the card's views to its card view: the header. */
    public void render(ViewGroup parent) {
        if (header != null) {
            View view = LayoutInflater.from(context).inflate(header.layout, parent, false);
            header.a(view);
            parent.addView(view);
        }
    }
}
