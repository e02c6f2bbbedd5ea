/*
 * Stand-in for cardslib's card with a list (not served by a registry here), under the names that the
 * app's shrunk build calls: a header, then one row a row object, each inflated from d() and bound by
 * a(c, View); a tap on a row calls that row's listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

    /** A row object. */
    public interface c {
    }

    /** A row's tap listener. */
    public interface d {
        void a(c object);
    }

    /** A row object of a card, with its tap listener. */
    public static class a_3 implements c {
        private d listener;

        public a_3(b_2 card) {
        }

        public void a(d listener) {
            this.listener = listener;
        }
    }

    private List<c> rows;
    private boolean useEmptyView = true;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the card: its header, its setup, its rows. */
    public void A() {
        header = a();
        b();
        rows = c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    /** The layout of a row. */
    public abstract int d();

    /** Binds a row object to its inflated row. */
    public abstract View a(c object, View convertView);

    /** Whether a card without rows shows an empty row. */
    public void a(boolean useEmptyView) {
        this.useEmptyView = useEmptyView;
    }

    @Override
    public void render(ViewGroup parent) {
        super.render(parent);
        if (rows.isEmpty() && useEmptyView) {
            parent.addView(new TextView(m()));
        }
        for (final c row : rows) {
            View view = a(row, LayoutInflater.from(m()).inflate(d(), parent, false));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (row instanceof a_3 && ((a_3) row).listener != null) {
                        ((a_3) row).listener.a(row);
                    }
                }
            });
            parent.addView(view);
        }
    }
}
