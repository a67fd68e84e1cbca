// Stand-in for the analytics library's Tracker: records the screens it is sent, sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Screen names of the screen-view hits sent, oldest first. */
    public final List<String> screens = new ArrayList<>();
    private String screenName;

    /** Sets the screen name that the following hits report. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit: a screen view is recorded under the current screen name. */
    public void send(Map<String, String> hit) {
        // Other hit types are dropped here; the real Tracker dispatches every hit.
        if ("screenview".equals(hit.get(HitBuilders.HIT_TYPE))) {
            screens.add(screenName);
        }
    }
}
