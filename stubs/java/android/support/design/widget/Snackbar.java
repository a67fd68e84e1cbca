// Stand-in for the design library's Snackbar on the framework views:
// a bar with a message and an action, shown at the bottom of the nearest FrameLayout.
package android.support.design.widget;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_LONG = 0;

    private static final long LONG_DURATION_MS = 2750;

    // One bar is shown at a time: showing another hides it.
    private static Snackbar shown;

    private final FrameLayout parent;
    private final LinearLayout view;
    private final Button action;
    private final int duration;
    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private Snackbar(FrameLayout parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
        view = new LinearLayout(parent.getContext());
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(0xFF323232);
        view.setClickable(true);

        TextView message = new TextView(parent.getContext());
        message.setId(android.support.design.R.id.snackbar_text);
        message.setText(text);
        message.setTextColor(Color.WHITE);
        view.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        action = new Button(parent.getContext());
        action.setBackground(null);
        action.setVisibility(View.GONE);
        view.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // A bar for the nearest FrameLayout at or above the given view.
    public static Snackbar make(View view, CharSequence text, int duration) {
        View current = view;
        // This stub takes the nearest FrameLayout of any kind. The library walks up to a
        // CoordinatorLayout or the window's content frame and passes over other FrameLayouts.
        while (!(current instanceof FrameLayout)) {
            ViewParent next = current.getParent();
            if (!(next instanceof View)) {
                throw new IllegalArgumentException("No FrameLayout holds the given view");
            }
            current = (View) next;
        }
        return new Snackbar((FrameLayout) current, text, duration);
    }

    public View getView() {
        return view;
    }

    // Shows the bar; a long one hides itself after its time.
    public void show() {
        if (shown != null && shown != this) {
            shown.dismiss();
        }
        shown = this;
        if (view.getParent() == null) {
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        if (duration == LENGTH_LONG) {
            view.removeCallbacks(dismiss);
            view.postDelayed(dismiss, LONG_DURATION_MS);
        }
    }

    // Hides the bar.
    public void dismiss() {
        if (shown == this) {
            shown = null;
        }
        view.removeCallbacks(dismiss);
        if (view.getParent() == parent) {
            parent.removeView(view);
        }
    }

    // The action: its text and what a click does; the click also hides the bar.
    public void setAction(CharSequence text, final View.OnClickListener listener) {
        action.setText(text);
        // This stub always shows the action and wraps the listener as given. The library hides the
        // action when the text is empty or the listener is null.
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
    }

    public void setActionTextColor(int color) {
        action.setTextColor(color);
    }
}
