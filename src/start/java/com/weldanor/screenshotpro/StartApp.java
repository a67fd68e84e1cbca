/*
 * Runs the app on a Robolectric device, starting from its launcher intent. Each started activity
 * is built with setup() and rendered to a numbered PNG. The activity it starts within the wait
 * becomes the next screen. The walk stops after five screens or as soon as nothing new is started.
 */
package com.weldanor.screenshotpro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import phone.MediaProvider;
import phone.Phone;

/**
 * The start: Robolectric is the phone. The launcher's intent from the manifest opens the app; each
 * screen shown is written to target/screens/ and the one in front at the end is printed. With
 * -Dstart.grant=true the user has allowed storage and overlays first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the JVM system property, so a run without -Dstart.grant=true
        // starts with nothing granted.
        if (Boolean.getBoolean("start.grant")) {
            Phone.grant(app);
        }
        MediaProvider.register();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = null;
        // Screens are numbered from 1, which orders the file names, and the cap of five ends a
        // walk between activities that keep starting each other.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            front = Robolectric.buildActivity(type, intent).setup().get();
            File png = new File("target/screens", screen + "-" + type.getSimpleName() + ".png");
            Phone.save(front, png);
            System.out.println("Shown: " + type.getSimpleName() + " -> " + png);
            // A null result ends the loop, and front stays the last activity that was built and
            // saved.
            intent = Phone.nextActivity(front, 3000);
        }
        System.out.println("In front: " + front.getClass().getSimpleName());
    }
}
