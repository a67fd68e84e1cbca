// Stand-in for the support library's PagerAdapter (obfuscated name "ab" and members).
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class ab {

    // Page count.
    public abstract int a();

    // Makes the page at a position, adding its view to the container.
    public abstract Object a(ViewGroup container, int position);

    // Removes the page at a position.
    public abstract void a(ViewGroup container, int position, Object page);

    // Whether a view is the given page's view.
    public abstract boolean a(View view, Object page);
}
