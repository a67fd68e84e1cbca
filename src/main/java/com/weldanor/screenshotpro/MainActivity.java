/*
 * Home screen: it styles the navigation drawer, lists device images newest first in a two-column
 * grid that opens a slider on tap, and drives ScreenshotService from a switch. Switching on asks
 * for screen capture with request code 100. A granted result in onActivityResult starts the
 * service and broadcasts the grant Intent to ScreenshotBroadcastReceiver. The static
 * projectionManager and the serviceRunning flag decide whether a new request is made, and onResume
 * and onPause refresh the flag from ActivityManager.
 */
package com.weldanor.screenshotpro;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weldanor.screenshotpro.core.ScreenshotBroadcastReceiver;
import com.weldanor.screenshotpro.core.ScreenshotService;
import com.weldanor.screenshotpro.gallery.GalleryImage;
import com.weldanor.screenshotpro.gallery.ImageAdapter;
import com.weldanor.screenshotpro.gallery.ImageSliderFragment;
import com.weldanor.screenshotpro.helper.Calligraphy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class MainActivity extends AppCompatActivity {

    private SwitchCompat serviceSwitch;
    /**
     * Set on a granted capture, cleared on denial and on switch-off, and overwritten with the real
     * service state in onResume and onPause.
     */
    private boolean serviceRunning = false;
    private DrawerLayout drawerLayout;
    /**
     * Static, so every instance and later launch in the process sees it; while it is non-null the
     * switch does not ask for capture again.
     */
    public static MediaProjectionManager projectionManager;
    private Toolbar toolbar;

    /**
     * The list object handed to the adapter and to the slider; loadGalleryImages refills it in
     * place rather than replacing it.
     */
    private ArrayList<GalleryImage> galleryItems;
    private ImageAdapter galleryAdapter;
    private RecyclerView recyclerView;
    private ImageView refreshButton;

    /**
     * Compares the class's full name with each running service ActivityManager reports;
     * Integer.MAX_VALUE puts no practical cap on how many are listed.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        Log.i("Screenshot","Starting isMyServiceRunning");
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        Log.i("Screenshot","Exiting isMyServiceRunning");
        return false;
    }

    /**
     * setChecked fires the switch listener only when the checked state changes, so this call can
     * start a capture request or stop the service. Example: if onPause finds the service gone
     * while the switch is on, setChecked(false) runs the stop branch and clears projectionManager.
     */
    private void updateSwitchState(){
        if(serviceRunning){
            Log.i("Screenshot", "Setting switch to true");
            serviceSwitch.setChecked(true);
        }else{
            Log.i("Screenshot","Setting switch to false");
            serviceSwitch.setChecked(false);
        }
    }

    /**
     * Packs the request code, the result code and the capture result Intent under the keys
     * requestCode, resultCode and intent, then tags the broadcast with a custom action before
     * sending it explicitly to ScreenshotBroadcastReceiver.
     */
    public void sendScreenshotBroadcast(int requestCode, int resultCode, Intent intent) {
        Log.i("Screenshot", "Sending sendScreenshotBroadcast");
        Intent broadcastIntent = new Intent(this, ScreenshotBroadcastReceiver.class);
        broadcastIntent.putExtra("requestCode", requestCode);
        broadcastIntent.putExtra("resultCode", resultCode);
        broadcastIntent.putExtra("intent", intent);
        broadcastIntent.setAction("com.weldanor.screenshot.takeScreenshot");
        sendBroadcast(broadcastIntent);
        Log.i("Screenshot","Exiting sendScreenshotBroadcast");
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context is what lets Calligraphy apply its fonts as views inflate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void initNavigationDrawer() {
        Log.i("Screenshot", "Starting initNavigationDrawer");
        NavigationView navigationView = findViewById(R.id.navigation_view);

        navigationView.setItemIconTintList(null); // to add default icon colors

        // One span, loaded from the bundled asset font, is shared by every title.
        CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getAssets(), "fonts/Roboto-Light.ttf"));
        Menu m      = navigationView.getMenu();

        // Only top-level items are visited; items inside submenus keep their own titles.
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);

            if(mi != null) {
                SpannableStringBuilder buffer = new SpannableStringBuilder(mi.getTitle());
                // The span covers the whole title, from index 0 to its length.
                buffer.setSpan(typefaceSpan, 0, mi.getTitle().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mi.setTitle(buffer);
            }
        }

        navigationView.setNavigationItemSelectedListener(
            new NavigationView.OnNavigationItemSelectedListener(){

                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Most entries close the drawer after launching; sharing instead plays a
                    // custom transition and leaves the drawer as it is. Every id, listed or not,
                    // returns true, which marks the item selected.
                    switch (menuItem.getItemId()){
                        case R.id.menuSettings:
                            Intent iPrefs = new Intent(getApplicationContext(), SettingsActivity.class);
                            startActivity(iPrefs);
                            drawerLayout.closeDrawers();

                        break;

                        case R.id.menuHelp:
                            Intent iTips = new Intent(getApplicationContext(), HelpActivity.class);
                            startActivity(iTips);
                            drawerLayout.closeDrawers();

                        break;

                        case R.id.menuShareApp:
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            // The store link is appended after a space to the localized share
                            // message.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, MainActivity.this.getResources().getString(R.string.msg_share_app) + " http://play.google.com/store/apps/details?id=com.weldanor.screenshotpro");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.this.getResources().getString(R.string.msg_check_app));
                            startActivity(Intent.createChooser(shareIntent, MainActivity.this.getResources().getString(R.string.text_share)));
                            overridePendingTransition(R.anim.push_in, R.anim.push_out);

                        break;

                        case R.id.menuRateUs:
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.weldanor.screenshotpro"));
                            startActivity(intent);
                            drawerLayout.closeDrawers();
                        break;

                        case R.id.menuFreeApps:
                            Intent intentApps = new Intent(Intent.ACTION_VIEW);
                            intentApps.setData(Uri.parse("market://search?q=pub:SamplePublisher"));
                            startActivity(intentApps);
                            drawerLayout.closeDrawers();
                        break;

                        case R.id.menuAboutUs:
                            Intent iAboutUs = new Intent(getApplicationContext(), AboutUsActivity.class);
                            startActivity(iAboutUs);
                            drawerLayout.closeDrawers();
                        break;
                    }

                    return true;
                }
            }
        );

        // Assigned after the menu listener is set; this works because the handlers read
        // drawerLayout only when an item is clicked.
        drawerLayout = findViewById(R.id.activity_container);
        // Binding the toggle to the toolbar gives it a drawer indicator; the overrides only call
        // super.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close){

            @Override
            public void onDrawerOpened(View view){
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(View drawerView){
                super.onDrawerClosed(drawerView);

            }
        };

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState sets the indicator to match whether the drawer is open.
        actionBarDrawerToggle.syncState();

        Log.i("Screenshot","Exiting initNavigationDrawer");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        Log.i("Screenshot","Starting onActivityResult");
        // RESULT_OK is -1; a cancelled or refused capture dialog lands in the else branch.
        if(resultCode == RESULT_OK) {
            // 100 is the code the switch listener passes to startActivityForResult.
            if (requestCode == 100) {
                Log.i("Screenshot", "requestCode is -1 and is as per request_code");
                final Intent i = new Intent(MainActivity.this, ScreenshotService.class);

                Log.i("Screenshot","Starting Service");
                startService(i);

                // Set without waiting for the service; onResume, which follows this callback,
                // rechecks the flag with ActivityManager.
                serviceRunning = true;

                Log.i("Screenshot","Going for Broadcast");
                // intent is the data returned by the capture dialog, forwarded unchanged.
                sendScreenshotBroadcast(requestCode, resultCode, intent);
                Log.i("Screenshot","Going out of Broadcast");
            } else {
                serviceRunning = false;
                Log.i("Screenshot","onActivityResult ISSUE");
            }
        }else{
            Log.i("Screenshot","resultCode is not -1. Permission issue");
            Snackbar notify = Snackbar.make(findViewById(R.id.coordinatorLayout), MainActivity.this.getString(R.string.msg_service_permission), Snackbar.LENGTH_LONG);
            View sbView = notify.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
            notify.show();
            // Clearing both lets the next switch-on ask again. The switch itself stays checked
            // until onResume finds no running service and calls setChecked(false), which runs the
            // stop branch.
            serviceRunning = false;
            projectionManager = null;    
        }
        Log.i("Screenshot","Exiting onActivityResult");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("Screenshot","Here we go with MainActivity onCreate");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        //analytics
        Calligraphy application = (Calligraphy) getApplication();
        // Each creation sends one screen view tagged with the class's simple name, here
        // MainActivity.
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName(getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Log.i("Screenshot","Going for Navigation Drawer");
        // toolbar must be assigned first, since initNavigationDrawer passes it to the drawer
        // toggle.
        initNavigationDrawer();
        Log.i("Screenshot","Out of Navigation Drawer");

        //set navigation icon
        toolbar.setNavigationIcon(R.drawable.ic_nav_menu);

        refreshButton = findViewById(R.id.refreshGallery);

        // Refresh starts a fresh MainActivity and finishes this one, so the new instance
        // re-queries the images in its own onCreate.
        refreshButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        recyclerView    = findViewById(R.id.recycler_view);
        galleryItems    = new ArrayList<>();
        galleryAdapter  = new ImageAdapter(getApplicationContext(), galleryItems);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(galleryAdapter);

        // Taps open the slider; long presses do nothing.
        recyclerView.addOnItemTouchListener(new ImageAdapter.RecyclerItemClickListener(getApplicationContext(), recyclerView, new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                Bundle bundle = new Bundle();
                // The whole list goes along with the tapped index, so the slider receives the same
                // order as the grid.
                bundle.putSerializable("images", galleryItems);
                bundle.putInt("position", position);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ImageSliderFragment newFragment = ImageSliderFragment.newInstance();
                newFragment.setArguments(bundle);
                newFragment.show(ft, "slideshow");
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // Called after the adapter is attached; it fills the shared list in place.
        loadGalleryImages();

        serviceSwitch = findViewById(R.id.serviceSwitch);
        // This handler runs both for user taps and for setChecked calls from updateSwitchState,
        // because it is installed before that method is first called.
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                // Without overlay permission the permission screen opens and screen capture is not
                // requested; unchecking still stops the service.
                if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M){
                    //checks if the user can draw over other apps.//
                    if(!Settings.canDrawOverlays(getApplicationContext())){
                        //redirect to permissions screen//
                        Intent iperm = new Intent(getApplicationContext(), WelcomeActivity.class);
                            startActivity(iperm);
                            if (isChecked) {
                                return;
                            }
                        }
                 }
        Log.i("Screenshot","Switch Clicked");

        if(isChecked) {
            Log.i("Screenshot", "Switch is checked");
            // Both conditions must hold: a pending or granted request leaves projectionManager
            // set, and a running service sets the flag, so a switch-on in either case just logs.
            // Example: onResume sees the service running, sets the flag, and setChecked(true)
            // lands here without a capture request.
            if (projectionManager == null && serviceRunning == false) {
                Log.i("Screenshot", "Media Projection is no null. Service is not active.");
                //Service is not running and we need it running
                projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                Log.i("Screenshot", "Going for startActivityForResult");
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 100);
                Log.i("Screenshot","Out of startActivityForResult");
            }
        }else{
            Log.i("Screenshot","Switch is not checked. Stopping Service.");
            // Stopping clears both fields, so the next switch-on asks for capture permission
            // afresh.
            Intent i = new Intent(MainActivity.this, ScreenshotService.class);
            stopService(i);
            Log.i("Screenshot","Service stopped.");
            serviceRunning = false;
            projectionManager = null;
        }

            Log.i("Screenshot", "Switch Clicked Event done");
        }
    });
        //Reflect the current service state on the switch.//
        Log.i("Screenshot","Going for checkServiceStatus");
        // serviceRunning is still false at this point, so this always passes false; onResume,
        // which follows, applies the real state.
        updateSwitchState();
        Log.i("Screenshot","Out of checkServiceStatus");
    }


    @Override
    protected  void onPause(){
        super.onPause();
        Log.i("Screenshot","Starting onPause");
        // Refreshed on pause too, so the switch matches the service when the screen is left.
        serviceRunning = isServiceRunning(ScreenshotService.class);
        updateSwitchState();
        Log.i("Screenshot","Exiting onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Screenshot","Starting onResume");
        // Re-read each time the screen returns, including right after onActivityResult. A running
        // service checks the switch without a new request; a stopped one leaves it unchecked, and
        // if it was checked, the handler clears projectionManager.
        serviceRunning = isServiceRunning(ScreenshotService.class);
        updateSwitchState();
        Log.i("Screenshot","Exiting onResume");
    }

    @Override
    protected void onRestart(){
        super.onRestart();
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    /**
     * Below Android M it always returns true, since permissions are granted at install. From M on,
     * read and write storage must both be granted; otherwise an indefinite snackbar appears whose
     * action opens WelcomeActivity, and false is returned so no images are loaded.
     */
    private boolean checkStoragePermission()
    {
        boolean result  = true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadExternalStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteExternalStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (hasReadExternalStoragePermission == PackageManager.PERMISSION_GRANTED && hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED)
                result = true;
            else
                result = false;
        }

        if(!result) {

            // The same string resource is used as the message and as the action label.
            final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_container), MainActivity.this.getString(R.string.msg_welcome_permission_images), Snackbar.LENGTH_INDEFINITE);

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
            snackbar.setAction(MainActivity.this.getString(R.string.msg_welcome_permission_images), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent iperm = new Intent(MainActivity.this, WelcomeActivity.class);
                        startActivity(iperm);

                        // Dismissed after launching so the bar does not remain when the user comes
                        // back.
                        snackbar.dismiss();
                    }
                });
            snackbar.setActionTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
            snackbar.show();
        }

        return result;
    }

    /**
     * Clears and refills galleryItems from MediaStore's external images, newest first by
     * DATE_ADDED, giving each row its file path, display name and a formatted date; when nothing
     * is found it shows a snackbar that can be dismissed.
     */
    private void loadGalleryImages()
    {
        if(checkStoragePermission())
        {
            // Clearing first keeps a repeated call from adding each image twice.
            galleryItems.clear();

            Uri uri                 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection     = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED };
            Cursor c                = getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_ADDED+" DESC");
            int columnIndex         = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int columnIndexName      = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
            int date                = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);

            while (c.moveToNext())
            {
                String dateAdded;
                // Fixed English month names keep the text independent of the device language; the
                // time zone is the device default.
                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH);

                try {
                    // DATE_ADDED is in seconds. A null or non-numeric date throws here. The row is
                    // kept with an empty date rather than dropped.
                    Date netDate = (new Date(Long.parseLong(c.getString(date)) * 1000L));
                    dateAdded = formatter.format(netDate);
                }
                catch(Exception ex) {
                    dateAdded = "";
                }

                // DATA holds the image's file path, which becomes the item path.
                String imgPath  = c.getString(columnIndex);
                String imgTitle = c.getString(columnIndexName);

                GalleryImage galleryImage = new GalleryImage();
                galleryImage.setTitle(imgTitle);
                galleryImage.setPath(imgPath);
                galleryImage.setDate(dateAdded);

                galleryItems.add(galleryImage);
            }

            // close cursor
            c.close();

            // size() is never negative, so this fires only on an empty result; the snackbar stays
            // until its dismiss action is tapped.
            if(galleryItems.size() <= 0) {

                final Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_container), getString(R.string.msg_no_images), Snackbar.LENGTH_INDEFINITE);

                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
                snackbar.setAction(getString(R.string.text_dismiss), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                snackbar.setActionTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
                snackbar.show();
            }
        }
    }
}
