// Stand-in for the support library's RecyclerView on the framework ScrollView:
// every adapter item in a vertically scrolling grid, touches fed to the item touch listeners.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    public abstract static class Adapter {
        public abstract int getItemCount();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);
    }

    // Holder of one item view.
    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event);

        void onTouchEvent(RecyclerView recyclerView, MotionEvent event);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    private final Grid grid;
    private final List<OnItemTouchListener> listeners = new ArrayList<>();
    private OnItemTouchListener activeListener;
    private Adapter adapter;
    private int spanCount = 1;
    private DefaultItemAnimator itemAnimator;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new Grid(context);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        // A span count below 1 becomes 1 here; GridLayoutManager itself rejects such a count with
        // an IllegalArgumentException.
        spanCount = Math.max(1, layoutManager.spanCount);
        grid.requestLayout();
    }

    public void setItemAnimator(DefaultItemAnimator animator) {
        // The animator is only stored, so items appear and change with no animation, unlike
        // RecyclerView, which runs its item animator.
        itemAnimator = animator;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        grid.removeAllViews();
        requestLayout();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        listeners.add(listener);
    }

    // The item view under a point given relative to this view.
    public View findChildViewUnder(float x, float y) {
        float gx = x + getScrollX() - grid.getLeft();
        float gy = y + getScrollY() - grid.getTop();
        for (int i = grid.getChildCount() - 1; i >= 0; i--) {
            View child = grid.getChildAt(i);
            if (gx >= child.getLeft() && gx < child.getRight() && gy >= child.getTop() && gy < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    // Adapter position of an item view, -1 if it is not one.
    public int getChildAdapterPosition(View itemView) {
        return grid.indexOfChild(itemView);
    }

    // Items are (re)made whenever the adapter's count differs from what is shown.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adapter != null && adapter.getItemCount() != grid.getChildCount()) {
            grid.removeAllViews();
            // Every item gets its own view at once and none is recycled, whereas RecyclerView
            // binds only the items on screen and reuses their holders.
            for (int position = 0; position < adapter.getItemCount(); position++) {
                // The view type is always 0, since this adapter has no getItemViewType, so all
                // items share one type.
                ViewHolder holder = adapter.onCreateViewHolder(grid, 0);
                adapter.onBindViewHolder(holder, position);
                grid.addView(holder.itemView);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            activeListener = null;
        }
        if (offerToListeners(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once no child took the gesture, its later events come here only, so listeners see them here.
        if (activeListener == null && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            offerToListeners(event);
        }
        if (activeListener != null) {
            activeListener.onTouchEvent(this, event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                activeListener = null;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener listener : listeners) {
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    private boolean offerToListeners(MotionEvent event) {
        for (OnItemTouchListener listener : listeners) {
            if (listener.onInterceptTouchEvent(this, event)) {
                activeListener = listener;
                return true;
            }
        }
        return false;
    }

    // The grid: cells a column wide, rows as tall as their tallest cell.
    private class Grid extends ViewGroup {

        Grid(Context context) {
            super(context);
        }

        // Item layouts keep their margins, as in a real RecyclerView.
        @Override
        public LayoutParams generateLayoutParams(AttributeSet attrs) {
            return new MarginLayoutParams(getContext(), attrs);
        }

        @Override
        protected LayoutParams generateLayoutParams(LayoutParams params) {
            return new MarginLayoutParams(params);
        }

        @Override
        protected LayoutParams generateDefaultLayoutParams() {
            return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected boolean checkLayoutParams(LayoutParams params) {
            return params instanceof MarginLayoutParams;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int cellSpec = MeasureSpec.makeMeasureSpec(width / spanCount, MeasureSpec.EXACTLY);
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int height = 0;
            int rowHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                child.measure(getChildMeasureSpec(cellSpec, params.leftMargin + params.rightMargin, params.width),
                        getChildMeasureSpec(unspecified, params.topMargin + params.bottomMargin, params.height));
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
                if (i % spanCount == spanCount - 1 || i == getChildCount() - 1) {
                    height += rowHeight;
                    rowHeight = 0;
                }
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int cellWidth = (r - l) / spanCount;
            int top = 0;
            int rowHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                int left = (i % spanCount) * cellWidth + params.leftMargin;
                int childTop = top + params.topMargin;
                child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
                if (i % spanCount == spanCount - 1) {
                    top += rowHeight;
                    rowHeight = 0;
                }
            }
        }
    }
}
