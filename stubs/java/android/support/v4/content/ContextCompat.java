// Stand-in for the support library's ContextCompat, on the framework Context.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    public static int getColor(Context context, int colorId) {
        // Calls Context.getColor directly, which needs API 23; ContextCompat itself also works on
        // older releases.
        return context.getColor(colorId);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return context.getDrawable(drawableId);
    }
}
