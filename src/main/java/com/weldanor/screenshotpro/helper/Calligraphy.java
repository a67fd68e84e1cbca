/*
 * An Application subclass that registers Calligraphy's default font path and the attribute it
 * reads for per-view fonts when the process starts. It also hands out one analytics Tracker,
 * created on first request and shared by every caller.
 */
package com.weldanor.screenshotpro.helper;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.weldanor.screenshotpro.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: sets Calligraphy's default font and holds the one analytics tracker.
 */
public class Calligraphy extends Application {
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    /**
     * Made on the first call and shared after it.
     */
    synchronized public Tracker getTracker() {
        // The method is synchronized, so two threads making the first call at once cannot each
        // create their own Tracker.
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
