// Stand-in for the support library's RecyclerView (not served by any registry reached here): a
// vertical scrolling list that creates and binds a holder for each adapter position and shows
// its item view, laid out in rows by its layout manager.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Built on ScrollView with every item view added into nested LinearLayouts, unlike the support
 * library's RecyclerView, which extends ViewGroup and attaches and recycles only the item views it
 * lays out.
 */
public class RecyclerView extends ScrollView {

    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private Adapter adapter;
    private LayoutManager layoutManager;
    private boolean itemsChanged;
    private boolean refillPending;
    private final List<int[]> pendingInserts = new ArrayList<>();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        if (adapter != null)
            adapter.recyclerView = this;
        refill();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        if (layoutManager != null)
            layoutManager.recyclerView = this;
        refill();
    }

    /**
     * The animator is ignored here, unlike the support library, whose RecyclerView runs item
     * additions, removals and moves through it.
     */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    /**
     * Any position that has a holder gives it, on screen or not, whereas the support library gives
     * null for a position whose view is not laid out.
     */
    public ViewHolder findViewHolderForAdapterPosition(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    /** Holders for every position of the adapter are made at the next layout, as the real list does. */
    void refill() {
        refillPending = true;
        pendingInserts.clear();
        requestLayout();
    }

    /** Holders for exactly the positions start to start + count - 1 are made at the next layout. */
    void insertRange(int start, int count) {
        pendingInserts.add(new int[]{start, count});
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (refillPending || !pendingInserts.isEmpty()) {
            if (refillPending)
                holders.clear();
            if (adapter != null && layoutManager != null) {
                if (refillPending)
                    addHolders(0, adapter.getItemCount());
                else
                    for (int[] insert : pendingInserts)
                        addHolders(insert[0], insert[1]);
            }
            refillPending = false;
            pendingInserts.clear();
            layoutRows();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressWarnings("unchecked")
    private void addHolders(int start, int count) {
        // A holder is created and bound once for each position, with none reused, where the
        // support library creates holders only for the views it lays out and recycles them.
        for (int position = start; position < start + count; position++) {
            ViewHolder holder = adapter.onCreateViewHolder(rows, adapter.getItemViewType(position));
            holders.add(position, holder);
            adapter.onBindViewHolder(holder, position);
        }
        for (int position = 0; position < holders.size(); position++)
            holders.get(position).position = position;
    }

    private void layoutRows() {
        for (ViewHolder holder : holders)
            if (holder.itemView.getParent() != null)
                ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
        rows.removeAllViews();
        LinearLayout row = null;
        int usedSpans = 0;
        for (ViewHolder holder : holders) {
            if (!(layoutManager instanceof GridLayoutManager)) {
                rows.addView(holder.itemView);
                continue;
            }
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            int span = grid.getSpanSizeLookup().getSpanSize(holder.position);
            if (row == null || usedSpans + span > grid.getSpanCount()) {
                row = new LinearLayout(getContext());
                row.setWeightSum(grid.getSpanCount());
                rows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                usedSpans = 0;
            }
            row.addView(holder.itemView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, span));
            usedSpans += span;
        }
        itemsChanged = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (itemsChanged) {
            // As the real list does after a layout that changed its items
            itemsChanged = false;
            dispatchScrolled(0, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        dispatchScrolled(l - oldl, t - oldt);
    }

    private void dispatchScrolled(int dx, int dy) {
        for (OnScrollListener listener : new ArrayList<>(scrollListeners))
            listener.onScrolled(this, dx, dy);
    }

    /** Whether the holder's item view is within the visible part of the list. */
    private boolean isOnScreen(ViewHolder holder) {
        View item = holder.itemView;
        int top = item.getTop();
        if (item.getParent() != rows)
            top += ((View) item.getParent()).getTop();
        return getHeight() > 0 && top + item.getHeight() > getScrollY() && top < getScrollY() + getHeight();
    }

    int countOnScreen() {
        int count = 0;
        for (ViewHolder holder : holders)
            if (isOnScreen(holder))
                count++;
        return count;
    }

    int firstOnScreen() {
        for (ViewHolder holder : holders)
            if (isOnScreen(holder))
                return holder.position;
        return -1;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null && recyclerView.adapter == this)
                recyclerView.refill();
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            if (recyclerView != null && recyclerView.adapter == this)
                recyclerView.insertRange(positionStart, itemCount);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            if (itemView == null)
                throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        /** The item views now on screen. */
        public int getChildCount() {
            return recyclerView == null ? 0 : recyclerView.countOnScreen();
        }

        /** The adapter's items. */
        public int getItemCount() {
            return recyclerView == null || recyclerView.adapter == null ? 0 : recyclerView.adapter.getItemCount();
        }
    }

    public abstract static class OnScrollListener {
        /**
         * Never called here, since only onScrolled is dispatched, while the support library also
         * reports dragging, settling and idle scroll states through this method.
         */
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class ItemAnimator {
    }

    public abstract static class ItemDecoration {
    }
}
