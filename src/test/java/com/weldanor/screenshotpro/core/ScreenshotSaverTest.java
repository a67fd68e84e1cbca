/*
 * Tests ScreenshotSaver's file naming and encoding in a folder under the app's external files dir,
 * which is set as AppSettings.directoryPath. save() saves an 8×8 bitmap and finds the one new file
 * by comparing the listing before and after. head() reads the file's start so each test can check
 * the format's signature bytes.
 */
package com.weldanor.screenshotpro.core;

import android.app.Application;
import android.graphics.Bitmap;

import com.weldanor.screenshotpro.helper.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotSaverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File directory;

    @Before
    public void settings() {
        new AppSettings(app);
        directory = new File(app.getExternalFilesDir(null), "chosen");
        directory.mkdirs();
        AppSettings.directoryPath = directory.getPath();
    }

    /** Saves as the background task does; returns the new file. */
    private File save() {
        // The names already present are recorded, so the new file is recognised even when earlier
        // saves sit in the folder.
        List<String> before = Arrays.asList(directory.list());
        new ScreenshotSaver(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), app).saveScreenshot();
        for (File file : directory.listFiles()) {
            if (!before.contains(file.getName())) {
                return file;
            }
        }
        throw new AssertionError("nothing saved");
    }

    /** The file's first bytes, where picture formats write their mark. */
    private static String head(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), 0, 12, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void defaultNameIsCleanPrefixSeparatorTimeAndCounter() throws IOException {
        AppSettings.filePrefix = "My Shot!";
        AppSettings.useSeparator = true;
        AppSettings.imageFormat = 2;
        File saved = save();
        // The expected name is the prefix with the space turned into "_" and "!" dropped, then the
        // separator, a 13-digit timestamp, a counter in parentheses and .jpg for format 2.
        assertTrue(saved.getName(), saved.getName().matches("My_Shot_\\d{13}\\(\\d+\\)\\.jpg"));
        assertTrue(head(saved).startsWith("\u00ff\u00d8"));
    }

    @Test
    public void customNameTakesCounterAndAClashATimestamp() throws IOException {
        AppSettings.defaultFormat = false;
        AppSettings.finalFileName = "trip";
        AppSettings.imageFormat = 1;
        File first = save();
        // With the default format off, the custom name gets a parenthesised counter and the .png
        // extension for format 1.
        assertTrue(first.getName(), first.getName().matches("trip\\(\\d+\\)\\.png"));
        assertTrue(head(first).startsWith("\u0089PNG"));
        AppSettings.imageFormat = 3;
        save();
        File clash = save(); // the same counter again
        // When the counter name is already taken, the saver falls back to "trip_" plus a 13-digit
        // timestamp, here with .webp for format 3.
        assertTrue(clash.getName(), clash.getName().matches("trip_\\d{13}\\.webp"));
    }

    @Test
    public void missingFolderIsAFailedSaveNotACrashOrSuccess() {
        AppSettings.directoryPath = new File(directory, "gone").getPath();
        AppSettings.toastNotification = true;
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ScreenshotSaver saver = new ScreenshotSaver(bitmap, app);
        // saveScreenshot's result goes straight to notifyScreenshotSaved, so a failed save must
        // show no toast even with toastNotification on.
        saver.notifyScreenshotSaved(saver.saveScreenshot());
        assertNull(ShadowToast.getLatestToast());
        // The background task must return null when the folder is missing, rather than throw.
        assertNull(new SaveScreenshotTask(bitmap, app).doInBackground());
    }
}
