/*
 * Shows the help layout in an activity that takes its font wrapping from BaseActivity.
 */
package com.weldanor.screenshotpro;

import android.os.Bundle;

/**
 * Shows the help text.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
