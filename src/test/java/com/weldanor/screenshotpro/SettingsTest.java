/*
 * Drives SettingsActivity against the "SCREENSHOT_PRO" SharedPreferences file. Values stored
 * before open must show in the controls, and each control click must write its key. Changing the
 * service side must restart a running service, or offer to start one through a snackbar. The tests
 * also cover the file name preview with the stored FINAL_FILE_NAME, and the folder chosen through
 * the directory dialog. open() builds a fresh, resumed activity each time, and checked() reads a
 * CompoundButton's state by id.
 */
package com.weldanor.screenshotpro;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldanor.screenshotpro.core.ScreenshotService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This is the file and mode the activity reads, so values written here before open() are
        // what it shows.
        prefs = app.getSharedPreferences("SCREENSHOT_PRO", Context.MODE_PRIVATE);
    }

    private static Activity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void storedValuesShownOnOpen() {
        // commit() writes synchronously, so the activity built next reads these values.
        prefs.edit().putBoolean("SETTINGS", true).putBoolean("SETTINGS_RIGHT", true)
                .putBoolean("SETTINGS_NOTIFICATION_TOAST", false).putBoolean("SETTINGS_NOTIFICATION_VIBRATION", true)
                .putBoolean("SETTINGS_NOTIFICATION_DISPLAY_NOTIFICATION", true).putBoolean("SETTINGS_NOTIFICATION_SOUND", true)
                .putBoolean("SETTINGS_NOTIFICATION_INVISIBLE_ICON", false).putBoolean("SETTINGS_NOTIFICATION_COMBINE_NOTIFICATION", true)
                .putInt("TOUCH_SENSITIVITY", 2).putInt("IMAGE_QUALITY", 1).putInt("IMAGE_FORMAT", 3)
                .putString("FILE_PREFIX", "Shot").putBoolean("FILE_DEFAULT_FORMAT", false)
                .putBoolean("FILE_ADD_YEAR", true).putBoolean("FILE_USE_SEPARATOR", true)
                .putString("DIRECTORY_PATH", "/sdcard/Mine").commit();
        Activity a = open();

        // With SETTINGS and SETTINGS_RIGHT stored, only the right radio is checked.
        // TOUCH_SENSITIVITY 2 maps to High, IMAGE_QUALITY 1 to Low and IMAGE_FORMAT 3 to WEBP.
        int[] on = {R.id.radioRight, R.id.switchNotificationVibrate, R.id.switchNotificationBar,
                R.id.switchNotificationSound, R.id.switchNotificationCombine, R.id.radioTouchSensitivityHigh,
                R.id.radioImageQualityLow, R.id.radioScreenshotFormatWEBP, R.id.switchFileAddYear, R.id.switchFileSeparator};
        // Day and month were never stored, so they must be off. The default-format switch follows
        // its stored false.
        int[] off = {R.id.radioBoth, R.id.radioLeft, R.id.switchNotificationToast, R.id.switchNotificationInvisibleIcon,
                R.id.radioTouchSensitivityNormal, R.id.radioImageQualityBest, R.id.radioScreenshotFormatJPG,
                R.id.switchFileDefaultFormat, R.id.switchFileAddDay, R.id.switchFileAddMonth};
        for (int id : on) {
            // The resource entry name is the failure message, so a failing control is named.
            assertTrue(a.getResources().getResourceEntryName(id), checked(a, id));
        }
        for (int id : off) {
            assertFalse(a.getResources().getResourceEntryName(id), checked(a, id));
        }
        assertEquals("Shot", ((EditText) a.findViewById(R.id.textFilePrefix)).getText().toString());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The preview is a leading space, the prefix, the separator "_", the year and the
        // extension for format 3. For prefix "Shot" that gives " Shot_" + year + ".webp".
        assertEquals(" Shot_" + year + ".webp", ((TextView) a.findViewById(R.id.screenshotFileName)).getText().toString());
        PreferenceFragment fragment = (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.container);
        // The custom directory preference shows the stored path as its summary.
        assertEquals("/sdcard/Mine", fragment.findPreference("pref_custom").getSummary());
        shadowOf(Looper.getMainLooper()).idle();
        // Once posted work has run, the scrolling first child of the coordinator layout must still
        // be at the top.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.coordinatorLayout)).getChildAt(0).getScrollY()); // at its top
    }

    @Test
    public void eachControlSavesItsChange() {
        Activity a = open();
        // Clicked in this order from the first-run values; each row: control, key, value stored after the click.
        Object[][] rows = {
                {R.id.radioLeft, "SETTINGS_LEFT", true}, {R.id.radioRight, "SETTINGS_LEFT", false},
                {R.id.radioRight, "SETTINGS_RIGHT", true}, {R.id.radioBoth, "SETTINGS_BOTH", true},
                {R.id.switchNotificationToast, "SETTINGS_NOTIFICATION_TOAST", false},
                {R.id.switchNotificationVibrate, "SETTINGS_NOTIFICATION_VIBRATION", true},
                {R.id.switchNotificationBar, "SETTINGS_NOTIFICATION_DISPLAY_NOTIFICATION", true},
                {R.id.switchNotificationInvisibleIcon, "SETTINGS_NOTIFICATION_INVISIBLE_ICON", true},
                {R.id.switchNotificationSound, "SETTINGS_NOTIFICATION_SOUND", true},
                {R.id.switchNotificationCombine, "SETTINGS_NOTIFICATION_COMBINE_NOTIFICATION", true},
                {R.id.radioTouchSensitivityHigh, "TOUCH_SENSITIVITY", 2},
                {R.id.radioTouchSensitivityExtraHigh, "TOUCH_SENSITIVITY", 3},
                {R.id.radioTouchSensitivityNormal, "TOUCH_SENSITIVITY", 1},
                {R.id.radioImageQualityLow, "IMAGE_QUALITY", 1}, {R.id.radioImageQualityNormal, "IMAGE_QUALITY", 2},
                {R.id.radioImageQualityBest, "IMAGE_QUALITY", 3},
                {R.id.radioScreenshotFormatPNG, "IMAGE_FORMAT", 1}, {R.id.radioScreenshotFormatWEBP, "IMAGE_FORMAT", 3},
                {R.id.radioScreenshotFormatJPG, "IMAGE_FORMAT", 2},
        };
        // Rows run in order, and each expected value is the state after all earlier clicks. Left
        // then Right, for example, stores SETTINGS_LEFT true and then false.
        for (Object[] row : rows) {
            a.findViewById((Integer) row[0]).performClick();
            // getAll() returns boxed values, so an Integer 2 equals the row's 2. The key is the
            // failure message.
            assertEquals((String) row[1], row[2], prefs.getAll().get((String) row[1]));
        }
    }

    @Test
    public void serviceSettingRestartsRunningServiceOrOffersToStartIt() {
        Activity a = open();
        // No service is reported as running yet, so changing the side must offer activation rather
        // than restart anything.
        a.findViewById(R.id.radioLeft).performClick();
        TextView message = a.findViewById(R.id.snackbar_text);
        assertEquals(a.getString(R.string.msg_activate_service), message.getText().toString());
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(R.string.text_activate), View.FIND_VIEWS_WITH_TEXT);
        // Clicking the snackbar action must open MainActivity and start no service by itself.
        found.get(0).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ScreenshotService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Now that ScreenshotService is reported as running, changing a service setting must stop
        // it and start it again.
        a.findViewById(R.id.switchNotificationInvisibleIcon).performClick();
        assertEquals(ScreenshotService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(ScreenshotService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The earlier bar was dismissed by its action click, and a restart shows none.
        assertNull(a.findViewById(R.id.snackbar_text));
    }

    @Test
    public void fileNamePreviewAndStoredName() {
        Activity a = open();
        TextView preview = a.findViewById(R.id.screenshotFileName);
        ((EditText) a.findViewById(R.id.textFilePrefix)).setText("My Shot!");
        a.findViewById(R.id.switchFileSeparator).performClick();
        // "My Shot!" becomes "My_Shot": the space turns into "_" and the "!" is dropped. The
        // separator and a 13-digit millisecond timestamp follow, then .jpg.
        assertTrue(preview.getText().toString(), preview.getText().toString().matches(" My_Shot_\\d{13}\\.jpg"));
        // While the default format is on, the stored custom name is empty.
        assertEquals("", prefs.getString("FINAL_FILE_NAME", null));

        a.findViewById(R.id.switchFileAddDay).performClick();
        a.findViewById(R.id.switchFileAddMonth).performClick();
        a.findViewById(R.id.switchFileAddYear).performClick();
        // Turning on any date part must turn the default-format switch off and store that.
        assertFalse(checked(a, R.id.switchFileDefaultFormat));
        assertFalse(prefs.getBoolean("FILE_DEFAULT_FORMAT", true));
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0 for January, hence the +1. The parts are joined as day,
        // month and year with "_".
        String name = "My_Shot_" + c.get(Calendar.DAY_OF_MONTH) + "_" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.YEAR);
        assertEquals(" " + name + ".jpg", preview.getText().toString());
        assertEquals(name, prefs.getString("FINAL_FILE_NAME", null));
    }

    @Test
    public void directoryChosenInTheChooserIsSavedAndShown() {
        File folder = new File(Environment.getExternalStorageDirectory(), "MyShots");
        // mkdirs() must return true, so the folder is new and shows up in the chooser's listing.
        assertTrue(folder.mkdirs());
        Activity a = open();
        PreferenceFragment fragment = (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.container);
        ListView rows = fragment.getView().findViewById(android.R.id.list);
        // A click on the first row of the preference list opens the folder chooser dialog.
        rows.performItemClick(null, 0, 0);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView folders = dialog.getListView();
        int position = 0;
        // The adapter's position of "MyShots" is searched for, because the listing order is not
        // fixed by the test.
        while (!"MyShots".equals(folders.getAdapter().getItem(position))) {
            position++;
        }
        folders.performItemClick(null, position, position);
        // After the folder is picked, the test takes the latest dialog again and confirms with
        // that one.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The confirmed choice must be stored as the absolute path.
        assertEquals(folder.getAbsolutePath(), prefs.getString("DIRECTORY_PATH", null));
        Preference preference = fragment.findPreference("pref_custom");
        assertEquals(folder.getAbsolutePath(), preference.getSummary());
    }
}
