/*
 * Searches a view tree depth-first for the first view whose tag equals the key, or whose TextView
 * text equals it, and returns it only if the view and its ancestors are visible.
 */
package com.weldanor.screenshotpro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finding a control as a user sees it. */
final class Views {

    private Views() {
    }

    /** The shown view under the given one whose tag or text is the key, or null. */
    static View find(View view, String key) {
        View found = key.equals(view.getTag())
                || view instanceof TextView && key.contentEquals(((TextView) view).getText()) ? view : null;
        for (int i = 0; view instanceof ViewGroup && found == null && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), key);
        }
        // Visibility is checked after the search, so a match inside a GONE or INVISIBLE group
        // returns null.
        return view.getVisibility() == View.VISIBLE ? found : null;
    }
}
