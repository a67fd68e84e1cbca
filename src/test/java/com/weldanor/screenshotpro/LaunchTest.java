/*
 * Robolectric tests that build SplashActivity, wait for the activity it starts, and check that the
 * target depends on whether storage and overlays were granted.
 */
package com.weldanor.screenshotpro;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private Intent launchAfterSplash() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits up to 5000 for the splash to start its next activity; the splash must also be
        // finishing so that Back does not return to it.
        Intent next = Phone.nextActivity(splash, 5000);
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void splashOpensWelcomeWithoutPermissions() throws Exception {
        assertEquals(WelcomeActivity.class.getName(), launchAfterSplash().getComponent().getClassName());
    }

    @Test
    public void splashOpensMainWithPermissions() throws Exception {
        Phone.grant(RuntimeEnvironment.getApplication());
        assertEquals(MainActivity.class.getName(), launchAfterSplash().getComponent().getClassName());
    }
}
