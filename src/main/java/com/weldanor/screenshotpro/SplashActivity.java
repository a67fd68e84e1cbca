/*
 * Launch screen that records an analytics screen view and initializes AppSettings. On API 23 and
 * above it checks storage and overlay permissions. It then waits two seconds off the main thread
 * and opens MainActivity or WelcomeActivity. The permission result is computed in onCreate before
 * the task starts, and the task reads it in onPreExecute to choose the next screen.
 */
package com.weldanor.screenshotpro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weldanor.screenshotpro.helper.AppSettings;
import com.weldanor.screenshotpro.helper.Calligraphy;

public class SplashActivity extends AppCompatActivity {

    //permission states
    private boolean storagePermissionGranted;
    private boolean overlayPermissionGranted;
    private boolean allPermissionsGranted = false;

    /**
     * Below API 23 neither flag is set, so both stay false, and onPreExecute does not consult them
     * there. Storage counts as granted only when both read and write are granted.
     */
    public void checkPermissions() {
        //check for pemissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            storagePermissionGranted = (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

            overlayPermissionGranted = Settings.canDrawOverlays(this);

            Log.i("SS_LAUNCHER", "PERMISSION WRITE " + storagePermissionGranted);
            Log.i("SS_LAUNCHER", "PERMISSION WINDOW " + overlayPermissionGranted);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Obtain the shared Tracker instance.
        Calligraphy application = (Calligraphy) getApplication();
        Tracker mTracker = application.getTracker();
        // The reported screen name is the class's simple name, so renaming the class changes what
        // analytics records.
        mTracker.setScreenName(getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        new AppSettings(getApplication());
        checkPermissions();

        //check if our permissions are granted
        if (storagePermissionGranted && overlayPermissionGranted) {
            allPermissionsGranted = true;
        }

        // wait briefly, then open the next activity
        new LaunchTask().execute();
    }

    /**
     * onPreExecute picks the intent on the main thread, and doInBackground sleeps 2000 ms on a
     * worker thread. Then onPostExecute starts the chosen activity and finishes the splash, so
     * Back does not return to it.
     */
    private class LaunchTask extends AsyncTask {

        Intent nextIntent;

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // An interrupt only ends the wait early; the launch still goes ahead.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            super.onPostExecute(result);
            startActivity(nextIntent);
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (allPermissionsGranted) {
                    //if permissions are granted then go to main activity
                    nextIntent = new Intent(SplashActivity.this, MainActivity.class);
                } else {
                    //if not go to welcome activity
                    nextIntent = new Intent(SplashActivity.this, WelcomeActivity.class);
                }
            } else {
                //just go to main activity if api less than api 23
                nextIntent = new Intent(SplashActivity.this, MainActivity.class);
            }
        }
    }
}
