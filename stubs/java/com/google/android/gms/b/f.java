// Stand-in for an analytics library's hit builders (obfuscated name): builds the field map of a hit.
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class f {
    static final String HIT_TYPE = "&t";

    /** Builder of a screen-view hit. */
    public static class c {
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<>();
            hit.put(HIT_TYPE, "screenview");
            return hit;
        }
    }
}
