// Stand-in for the support library's DividerItemDecoration (not served by any registry reached
// here): a decoration that draws nothing.
package android.support.v7.widget;

import android.content.Context;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Orientation is ignored.
     */
    public DividerItemDecoration(Context context, int orientation) {
    }
}
