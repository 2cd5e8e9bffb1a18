// Stand-in for the support library's LinearLayoutManager (not served by any registry reached
// here): a vertical list of the items.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    public int findFirstVisibleItemPosition() {
        return recyclerView == null ? -1 : recyclerView.firstOnScreen();
    }

    public int getOrientation() {
        // Fixed here; the real class returns the orientation it was given.
        return VERTICAL;
    }
}
