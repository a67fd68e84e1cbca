/*
 * Keeps the screen-capture permission result carried by a broadcast in static fields.
 * ScreenshotService.takeScreenshot reads the result code and intent from them for each capture.
 * The fields hold the values from the last broadcast that had them and stay unset until one
 * arrives.
 */
package com.weldanor.screenshotpro.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenshotBroadcastReceiver extends BroadcastReceiver {
    public static Intent projectionIntent;
    public static int requestCode;
    public static int resultCode;


    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an "intent" extra leaves the stored values as they were.
        if (intent.hasExtra("intent")) {
            projectionIntent = (Intent) intent.getExtras().get("intent");
            requestCode = intent.getExtras().getInt("requestCode");
            resultCode = intent.getExtras().getInt("resultCode");
            Log.i("Screenshot", "Intent Data" + projectionIntent);
            Log.i("Screenshot", "requestCode" + requestCode);
            Log.i("Screenshot", "resultCode" + resultCode);
        } else {
            Log.i("Screenshot", "No Extra in Intent");
        }
    }
}
