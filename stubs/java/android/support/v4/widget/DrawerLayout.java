// Stand-in for the support library's DrawerLayout on the framework FrameLayout:
// children with layout_gravity start/left are drawers, hidden until opened, then shown over the content.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private final List<DrawerListener> listeners = new ArrayList<>();

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    // Opens the drawers, over the content.
    public void openDrawers() {
        for (View drawer : drawers()) {
            if (drawer.getVisibility() != VISIBLE) {
                drawer.setVisibility(VISIBLE);
                drawer.bringToFront();
                for (DrawerListener listener : listeners) {
                    listener.onDrawerOpened(drawer);
                }
            }
        }
    }

    // Closes every open drawer.
    public void closeDrawers() {
        for (View drawer : drawers()) {
            if (drawer.getVisibility() == VISIBLE) {
                drawer.setVisibility(GONE);
                for (DrawerListener listener : listeners) {
                    listener.onDrawerClosed(drawer);
                }
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            // Drawers are only hidden and shown here, with no slide and no dimmed content behind
            // them; DrawerLayout slides them in and out and dims the content.
            child.setVisibility(GONE);
            // A drawer takes the touches that fall on it, so none reach the content below.
            child.setClickable(true);
        }
    }

    // A tap outside an open drawer closes it.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (View drawer : drawers()) {
                if (drawer.getVisibility() == VISIBLE && (event.getX() < drawer.getLeft() || event.getX() >= drawer.getRight()
                        || event.getY() < drawer.getTop() || event.getY() >= drawer.getBottom())) {
                    closeDrawers();
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    private List<View> drawers() {
        List<View> drawers = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) {
                drawers.add(getChildAt(i));
            }
        }
        return drawers;
    }

    private boolean isDrawer(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (!(params instanceof LayoutParams) || ((LayoutParams) params).gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return false;
        }
        int gravity = Gravity.getAbsoluteGravity(((LayoutParams) params).gravity, getLayoutDirection());
        // Only left-side drawers count here; DrawerLayout also accepts drawers with right or end
        // gravity.
        return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }
}
