/*
 * Drives MainActivity's service switch and ScreenshotService under Robolectric, from the consent
 * prompt through the overlay lines to a saved capture. The setup reassigns the static state the
 * tests read (AppSettings fields and MainActivity.projectionManager) before it builds the
 * activity. switchOn then stands in for the user: it clicks the switch and hands the consent
 * result back to the activity. The tests read what the app left behind: the static result held by
 * ScreenshotBroadcastReceiver, the started and stopped services, the window views, notifications,
 * toasts and the saved file.
 */
package com.weldanor.screenshotpro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.Switch;

import com.weldanor.screenshotpro.core.ScreenshotBroadcastReceiver;
import com.weldanor.screenshotpro.core.ScreenshotService;
import com.weldanor.screenshotpro.helper.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import phone.Phone;
import phone.ScreenCapture;

import static android.media.projection.MediaProjectionManager.EXTRA_MEDIA_PROJECTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private Switch serviceSwitch;

    @Before
    public void openMain() {
        // The instance is discarded and only the construction matters. The tests then overwrite
        // AppSettings' static fields, so this has to run before they do.
        new AppSettings(app);
        MainActivity.projectionManager = null; // a fresh process
        Phone.grant(app); // an empty gallery
        // setup() takes the activity through create, start, resume and visible, so the switch is
        // laid out and clickable.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        serviceSwitch = main.findViewById(R.id.serviceSwitch);
    }

    /** Switches on and answers the consent as the user does. */
    private Intent switchOn(int answer) {
        serviceSwitch.performClick();
        // This takes the pending request off the shadow's queue, so a later call will not see the
        // same request again.
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        // receiveResult routes the answer to onActivityResult with this request code, so the
        // activity must have asked with 100.
        assertEquals(100, consent.requestCode);
        Intent data = ScreenCapture.consent();
        shadowOf(main).receiveResult(consent.intent, answer, data);
        // The result handler may post work to the main looper. Idling runs that work before the
        // test asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
        // The consent intent is returned so callers can compare its projection binder by identity.
        return data;
    }

    private static List<View> lines() {
        // Every root view added through WindowManager is collected, including the activity's own
        // decor view.
        List<View> lines = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        // Only ImageView windows are kept, which are the floating side lines. Both sides give two
        // of them and one side gives one.
        lines.removeIf(window -> !(window instanceof ImageView));
        return lines;
    }

    @Test
    public void switchStartsServiceWithConsentAndStopsIt() {
        Intent consent = switchOn(Activity.RESULT_OK);
        assertEquals(ScreenshotService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, ScreenshotBroadcastReceiver.resultCode);
        // assertSame checks that the very binder from the consent reached the receiver's stored
        // intent, not just an equal value.
        assertSame(consent.getIBinderExtra(EXTRA_MEDIA_PROJECTION),
                ScreenshotBroadcastReceiver.projectionIntent.getIBinderExtra(EXTRA_MEDIA_PROJECTION));

        // A second click on the now-checked switch must stop the same service class.
        serviceSwitch.performClick();
        assertEquals(ScreenshotService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutOverlaySwitchOpensWelcomeOnly() {
        ShadowSettings.setCanDrawOverlays(false);
        serviceSwitch.performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The welcome screen was already taken off the queue, so null here means no consent
        // request followed it.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void refusedConsentShowsSnackbarAndResumeShowsService() {
        switchOn(Activity.RESULT_CANCELED);
        ArrayList<View> found = new ArrayList<>();
        View screen = main.getWindow().getDecorView();
        // FIND_VIEWS_WITH_TEXT matches text without regard to case and as a substring. Matches are
        // appended to the list passed in.
        screen.findViewsWithText(found, main.getString(R.string.msg_no_images), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, found.size()); // one bar at a time: the refusal's replaced the empty gallery's
        // The same list is reused, so a size of 1 means this search added one view and the earlier
        // search added none.
        screen.findViewsWithText(found, main.getString(R.string.msg_service_permission), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertNull(shadowOf(app).getNextStartedService());
        // Pausing and resuming makes the activity decide the switch state again. After a refusal
        // no service runs, so the switch must stay off.
        controller.pause().resume();
        assertFalse(serviceSwitch.isChecked());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ScreenshotService.class);
        // The shadow ActivityManager is made to report ScreenshotService as running. The next
        // resume must then check the switch.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        controller.pause().resume();
        assertTrue(serviceSwitch.isChecked());
    }

    @Test
    public void serviceShowsNotificationAndLinesBySettings() {
        AppSettings.bothSides = false;
        AppSettings.leftSide = true;
        AppSettings.invisibleIcon = true;
        AppSettings.touchSensitivity = 3;
        // With the choreographer paused, the line's animation frames advance only when the looper
        // clock is moved forward below.
        ShadowChoreographer.setPaused(true); // frames wait for the clock
        // startCommand(0, 1) delivers flags 0 and start id 1 with no intent.
        ServiceController<ScreenshotService> service = Robolectric.buildService(ScreenshotService.class).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.notification_title), shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(R.string.notification_message_left), shadowOf(notification).getContentText().toString());
        // With invisibleIcon set, the foreground notification is expected at minimum priority.
        assertEquals(Notification.PRIORITY_MIN, notification.priority);

        // bothSides is off and leftSide is on, so exactly one line window must exist.
        assertEquals(1, lines().size());
        ImageView line = (ImageView) lines().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) line.getLayoutParams();
        assertEquals(34, params.width);
        // Gravity.START spans several bits, so masking with it and comparing checks that all of
        // them are set. START|CENTER_VERTICAL would still pass.
        assertEquals(Gravity.START, params.gravity & Gravity.START);
        // A touchSensitivity of 3 must pick the extra_high line drawable.
        assertEquals(R.drawable.floating_line_extra_high, shadowOf(line.getDrawable()).getCreatedFromResId());
        // 20 ms into the animation the background is expected to be opaque red.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(0xFFFF0000, ((ColorDrawable) line.getBackground()).getColor());
        // Two seconds later it is expected to have faded to fully transparent (0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ((ColorDrawable) line.getBackground()).getColor());

        service.destroy();
        // Destroying the service must remove every line window it added.
        assertTrue(lines().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = {ScreenCapture.ShadowProjection.class, ScreenCapture.ShadowReader.class})
    public void longPressCapturesScreenAndSavesBySettings() throws Exception {
        AppSettings.vibrationNotification = true;
        AppSettings.imageFormat = 1;
        AppSettings.displayNotification = true;
        AppSettings.combineNotification = true;
        AppSettings.soundNotification = true;
        String sound = "android.resource://" + app.getPackageName() + "/" + R.raw.notification;
        // The sound URI is registered with a 500 ms duration and no preparation delay, so the
        // shadow player can prepare and play that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is recorded, so the test can check afterwards that the
        // sound really plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        switchOn(Activity.RESULT_OK);
        // The service is built from the intent the switch actually started, so it receives the
        // same projection extras.
        Robolectric.buildService(ScreenshotService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // This is a bitmap of the activity as drawn before the press, used below as the pixel
        // reference for the saved shot.
        Bitmap screen = Phone.screen(main.getWindow().getDecorView());

        lines().get(1).performLongClick(); // the right line
        // With vibrationNotification on, the long press must vibrate for 300 ms.
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Saving happens off the main thread. The loop polls up to 100 times at 50 ms, about 5 s,
        // and idles the looper each time so the posted toast can run.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Screenshot saved", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(AppSettings.directoryPath).listFiles();
        assertEquals(1, saved.length);
        // imageFormat 1 gives a .png file. The closing parenthesis before it comes from the
        // counter in the name.
        assertTrue(saved[0].getName().endsWith(").png"));
        Bitmap shot = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(screen.getPixel(20, 20), shot.getPixel(20, 20)); // the toolbar
        assertEquals(screen.getPixel(160, 300), shot.getPixel(160, 300));
        // At x = 316 the right side line is drawn over the content, so the captured pixel must
        // differ from the reference.
        assertTrue(shot.getPixel(316, 300) != screen.getPixel(316, 300)); // the right line over it

        // combineNotification and displayNotification are on, so a notification with id 2 must be
        // posted.
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));
        // The saved file must be announced to the media scanner by a broadcast whose data path is
        // that file.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(sent ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()) && saved[0].getPath().equals(sent.getData().getPath())));
        assertTrue(players.get(0).isPlaying());
    }
}
