// Stand-in for the support library's SearchView (not served by any registry reached here): the
// framework SearchView under the support name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Extends the framework SearchView here; the real class extends LinearLayoutCompat.
 */
public class SearchView extends android.widget.SearchView {
    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnQueryTextListener extends android.widget.SearchView.OnQueryTextListener {
    }
}
