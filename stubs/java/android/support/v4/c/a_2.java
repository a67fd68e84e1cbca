// Stand-in for the support library's ContextCompat (obfuscated name "a_2"), on the framework Context.
package android.support.v4.c;

import android.content.Context;

public class a_2 {

    // A colour resource's value.
    public static int c(Context context, int colorId) {
        return context.getColor(colorId);
    }
}
