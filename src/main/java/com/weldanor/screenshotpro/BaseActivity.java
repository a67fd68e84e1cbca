package com.weldanor.screenshotpro;

import android.content.Context;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the settings and finish screens: wraps the context so Calligraphy applies its font.
 */
public class BaseActivity extends android.support.v7.app.e {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
