// Stand-in for the support library's DefaultItemAnimator; items appear without animation.
package android.support.v7.widget;

public class DefaultItemAnimator {
}
