/*
 * Wraps each activity's base context in CalligraphyContextWrapper before AppCompat attaches it, so
 * every layout a subclass inflates afterwards gets the configured font.
 */
package com.weldanor.screenshotpro;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the settings and finish screens: wraps the context so Calligraphy applies its font.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
