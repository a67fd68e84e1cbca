/*
 * Robolectric tests of the welcome flow, screen tracking and the main drawer. Storage is requested
 * with code 1001, the overlay settings screen is opened for a result with code 1002, and
 * MainActivity follows only when both succeed. Outside links are checked by resolving intents
 * through the shadow package manager. The drawer is checked by tapping the toolbar's navigation
 * button and each item, including the screens those items open.
 */
package com.weldanor.screenshotpro;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldanor.screenshotpro.helper.Calligraphy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private final Application app = RuntimeEnvironment.getApplication();

    /** Every TextView text under the view, joined. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup adds nothing; children are visited
        // depth first in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private Activity welcomeAskingTwice() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Views.find(welcome.getWindow().getDecorView(), welcome.getString(R.string.text_grant_permissions)).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        // The permission result below must carry this same request code, or the welcome screen
        // would not treat it as the storage answer.
        assertEquals(1001, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        return welcome;
    }

    @Test
    public void splashReportsItsScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The tracker is shared through the Application, so its screen list shows every activity
        // that has reported in this test.
        assertEquals(Arrays.asList("SplashActivity"), ((Calligraphy) app).getTracker().screens);
    }

    @Test
    public void welcomeAsksForStorageThenOverlayThenOpensMain() {
        Activity welcome = welcomeAskingTwice();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow application is granted first, because the activity may check permissions
        // again rather than trust the result array.
        welcome.onRequestPermissionsResult(1001, new String[2], new int[]{GRANTED, GRANTED});
        ShadowActivity.IntentForResult overlay = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(1002, overlay.requestCode);

        // Overlays must be drawable before the result arrives, since RESULT_OK alone is not what
        // moves on to MainActivity.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(welcome).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeRefusalsShowTheirSnackbars() {
        Activity welcome = welcomeAskingTwice();
        // One denied permission out of two is enough for the storage snackbar.
        welcome.onRequestPermissionsResult(1001, new String[2], new int[]{GRANTED, DENIED});
        assertTrue(texts(welcome.getWindow().getDecorView()).contains(welcome.getString(R.string.msg_welcome_permission_images)));

        // This grant is only in the result array and the overlay check is never switched on, so a
        // cancelled overlay request leads to the window snackbar.
        welcome.onRequestPermissionsResult(1001, new String[2], new int[]{GRANTED, GRANTED});
        shadowOf(welcome).receiveResult(shadowOf(welcome).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(texts(welcome.getWindow().getDecorView()).contains(welcome.getString(R.string.msg_welcome_permission_window)));
    }

    @Test
    public void videoOpensInTheAppElseOnTheWeb() {
        // With activity checks on, the button's click would throw if neither the in-app intent nor
        // the web intent resolved.
        shadowOf(app).checkActivities(true);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View video = Views.find(welcome.getWindow().getDecorView(), welcome.getString(R.string.text_watch_video));

        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://www.youtube.com/watch?v=J2cOjzJ39R8"));
        // Only the web intent resolves at first, so the click falls back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, resolver("browser"));
        video.performClick();
        assertEquals(web.getData(), shadowOf(welcome).getNextStartedActivity().getData());

        Intent inApp = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("vnd.youtube:J2cOjzJ39R8"));
        // Once the in-app intent resolves too, it is chosen over the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(inApp, resolver("video"));
        video.performClick();
        assertEquals(inApp.getData(), shadowOf(welcome).getNextStartedActivity().getData());
    }

    private static ResolveInfo resolver(String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = "Viewer";
        return info;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void drawerItemsOpenTheirScreensAndPages() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list holds only MainActivity, so building it reports one screen and opening the
        // drawer reports none.
        assertEquals(Arrays.asList("MainActivity"), ((Calligraphy) app).getTracker().screens);
        View drawer = main.findViewById(R.id.navigation_view);
        assertEquals(View.GONE, drawer.getVisibility());
        android.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The navigation button has no id, so it is found among the toolbar's children by its
        // content description.
        View menuButton = withDescription(toolbar, toolbar.getNavigationContentDescription());
        tap(menuButton);
        assertEquals(View.VISIBLE, drawer.getVisibility());

        Object[][] items = {
                {R.string.menu_settings, SettingsActivity.class, null},
                {R.string.menu_help, HelpActivity.class, R.string.help_text},
                {R.string.menu_about_us, AboutUsActivity.class, R.string.about_us_text},
        };
        for (Object[] item : items) {
            tap(menuButton);
            // The menu is tapped again before each item because choosing an item hides the drawer,
            // as the next line checks.
            Views.find(drawer, main.getString((Integer) item[0])).performClick();
            assertEquals(View.GONE, drawer.getVisibility());
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            // Settings has no text to check, so only help and about-us are built from the started
            // intent and searched for their text.
            if (item[2] != null) {
                Activity shown = Robolectric.buildActivity(((Class<? extends Activity>) item[1]), next).setup().get();
                assertTrue(texts(shown.getWindow().getDecorView()).contains(shown.getString((Integer) item[2])));
            }
        }

        tap(menuButton);
        Views.find(drawer, main.getString(R.string.menu_share_app)).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.weldanor.screenshotpro"));

        // This item is clicked without reopening the menu after the share item.
        Views.find(drawer, main.getString(R.string.menu_rate_us)).performClick();
        assertEquals("market://details?id=com.weldanor.screenshotpro", shadowOf(main).getNextStartedActivity().getDataString());
        tap(menuButton);
        Views.find(drawer, main.getString(R.string.menu_free_apps)).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
    }

    /** A tap, then the screen as the next frame shows it. */
    private static void tap(View view) {
        view.performClick();
        // Idling applies the visibility change the click posted, so assertions see the drawer as
        // drawn next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withDescription(ViewGroup group, CharSequence description) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (description.equals(group.getChildAt(i).getContentDescription())) {
                return group.getChildAt(i);
            }
        }
        // Returns null when no direct child has the description; deeper views are not searched.
        return null;
    }
}
