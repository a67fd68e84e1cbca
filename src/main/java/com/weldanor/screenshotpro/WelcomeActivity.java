/*
 * Asks for storage and overlay permissions before MainActivity is opened, and opens MainActivity
 * at once from onCreate when both are already granted. Otherwise askForPermissions walks the user
 * through them in order. The storage result callback chains into the overlay settings page, and
 * the overlay result callback opens MainActivity once storage is also held. Each denial shows a
 * snackbar and leaves the user on this screen to try again. A separate handler opens a video in an
 * app or, failing that, on the web.
 */
package com.weldanor.screenshotpro;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.weldanor.screenshotpro.helper.AppSettings;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WelcomeActivity extends AppCompatActivity {

    //permission states
    private boolean storagePermissionGranted;
    private boolean overlayPermissionGranted;

    /**
     * MainActivity starts without this activity finishing, so this screen stays on the back stack.
     */
    private void openMainActivity() {
        Intent toMainActivity = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(toMainActivity);
    }

    /**
     * While overlay drawing is still denied, opens the system overlay settings page for this
     * package under request code 1002, which onActivityResult handles. When it is already allowed,
     * MainActivity opens only if both cached flags are true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission() {
        Log.i("Test", "askPermissionWindows");
        if (!Settings.canDrawOverlays(this)) {
            Log.i("Test", "Settings");
            Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(permissionIntent, 1002);
        } else {
            Log.i("Test", "Settings else");

            if (storagePermissionGranted && overlayPermissionGranted) {
                openMainActivity();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        // Read and write are requested together under code 1001, and their results come back in
        // this order in onRequestPermissionsResult.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissions(perms, 1001);
    }

    /**
     * Acts on the cached flags from checkPermissions and the result callbacks, not on a fresh
     * check. The View argument is not used.
     */
    public void askForPermissions(View view) {

        Log.i("Test", "PERMISSION WRITE " + storagePermissionGranted);
        Log.i("Test", "PERMISSION WINDOW " + overlayPermissionGranted);

        //first check if the storage is allowed
        //if not ask for
        //else if window manager is not allowed also ask for it
        //else open the mainactivity
        if (!storagePermissionGranted) {
            requestStoragePermission();
        } else {
            Log.i("Test", "PERMISSION WRITE TRUE ASKING FOR OTHER");
            if (!overlayPermissionGranted) {
                requestOverlayPermission();
            } else {
                openMainActivity();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy library's wrapper so that its font handling
        // applies to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Caches both permission states in fields. Storage counts only when read and write are both
     * granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkPermissions() {
        storagePermissionGranted = (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        overlayPermissionGranted = Settings.canDrawOverlays(this);

        Log.i("Test", "PERMISSION WRITE " + storagePermissionGranted);
        Log.i("Test", "PERMISSION WINDOW " + overlayPermissionGranted);
    }

    /**
     * Only request code 1002 is acted on. The result code is not used; the permission is checked
     * again with canDrawOverlays. When it is granted and storage is already held, MainActivity
     * opens; when it is denied, a long snackbar explains why.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002) { //REQUEST_CODE_WINDOW
            if (Settings.canDrawOverlays(this)) {
                overlayPermissionGranted = true;

                if (storagePermissionGranted) {
                    openMainActivity();
                }
            } else {
                //show an information message if the permission where denied
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_welcome),
                        getString(R.string.msg_welcome_permission_window),
                        Snackbar.LENGTH_LONG);

                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));

                TextView tv = view.findViewById(R.id.snackbar_text);
                tv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                snackbar.show();
            }
        } else {
            Log.i("Test", "Error on WindowManger 2");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // AppSettings is built with the application context, as SplashActivity does, and the
        // instance is not kept.
        new AppSettings(getApplication());
        checkPermissions();

        //check if our permissions are granted
        //if so then go to main activity
        if (storagePermissionGranted && overlayPermissionGranted) {
            openMainActivity();
        }
    }

    /**
     * For code 1001 both entries, read then write, must be granted; then the storage flag is set
     * and the overlay step follows at once. Any other request code only reaches the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // results are empty when the request was interrupted
        if (grantResults.length > 1) {
            Log.i("Test", "grantResults" + grantResults[0]);
            Log.i("Test", "grantResults" + grantResults[1]);
        }

        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                storagePermissionGranted = true;
                requestOverlayPermission();
            } else {
                //show an information message if the permission where denied
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_welcome),
                        getString(R.string.msg_welcome_permission_images),
                        Snackbar.LENGTH_LONG);

                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));

                TextView tv = view.findViewById(R.id.snackbar_text);
                tv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                snackbar.show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The app-specific URI scheme is tried first. When no installed app handles it, startActivity
     * throws ActivityNotFoundException and the same id is opened as a web page instead.
     */
    public void watchYoutubeVideo(View view) {
        String id = "J2cOjzJ39R8";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }
}
