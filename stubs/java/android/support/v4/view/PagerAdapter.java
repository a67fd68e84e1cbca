// Stand-in for the support library's PagerAdapter.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    // Makes the page at a position, adding its view to the container.
    public abstract Object instantiateItem(ViewGroup container, int position);

    // Removes the page at a position.
    public abstract void destroyItem(ViewGroup container, int position, Object page);

    // Whether a view is the given page's view.
    public abstract boolean isViewFromObject(View view, Object page);
}
