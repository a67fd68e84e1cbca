/*
 * Shows the about-us layout in an activity that inherits the Calligraphy font wrapping from
 * BaseActivity.
 */
package com.weldanor.screenshotpro;

import android.os.Bundle;

/**
 * Shows the text about the app and its makers.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
