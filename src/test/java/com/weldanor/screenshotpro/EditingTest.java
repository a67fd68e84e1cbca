/*
 * Robolectric tests that drive EditingActivity on an image written to external storage. They press
 * controls by tag or text and drag with synthetic touch events through the window, then check
 * pixels of the bitmap in the main canvas. Each tool is opened, changed and ended with Done or
 * Reset, and the test checks that Done bakes the change into the shown bitmap and Reset throws
 * away what is not yet baked. The last tests follow Finish into EditingFinishActivity for saving,
 * sharing and the credits button.
 */
package com.weldanor.screenshotpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldanor.screenshotpro.helper.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditingTest {
    /**
     * All tests write to and open this one file, so each open() call replaces the image the
     * previous call left.
     */
    private final File source = new File(Environment.getExternalStorageDirectory(), "shot.png");
    private Activity editor;

    /** Opens a 240x160 image as the slider's edit button does; colour 0 gives quarters. */
    private void open(int color) throws IOException {
        Bitmap image = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        int[] quarters = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 240 * 160; i++) {
            // For the quarter pattern, i % 240 / 120 is the column half and i / 240 / 80 * 2 the
            // row half: pixel (130, 90) gives 1 + 2 = 3, yellow. The result is red at top left,
            // green at top right, blue at bottom left and yellow at bottom right.
            image.setPixel(i % 240, i / 240, color != 0 ? color : quarters[i % 240 / 120 + i / 240 / 80 * 2]);
        }
        try (FileOutputStream out = new FileOutputStream(source)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The editor reads the image only from the imagePath extra, so the PNG must be fully
        // written and closed before the activity is built.
        editor = Robolectric.buildActivity(EditingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditingActivity.class).putExtra("imagePath", source.getPath())).setup().get();
    }

    /** Clicks each shown control whose tag or text is given. */
    private void press(String... keys) {
        for (String key : keys) {
            // The click must return true, so a key that finds a control with no click listener
            // fails here with the key as its message. Idling afterwards runs whatever the click
            // posted before the next key is pressed.
            assertTrue(key, Views.find(editor.getWindow().getDecorView(), key).performClick());
            idle();
        }
    }

    /** A finger drags from (x1, y1) to (x2, y2) of the view, through the window. */
    private void drag(int viewId, float x1, float y1, float x2, float y2) {
        int[] at = new int[2];
        editor.findViewById(viewId).getLocationInWindow(at);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Down starts at the first point, and move and up both land on the second, at event
            // times 0, 20 and 40 ms. Coordinates are offset by the view's place in the window,
            // because the events go through the decor view and are routed from there.
            editor.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, actions[i],
                    at[0] + (i == 0 ? x1 : x2), at[1] + (i == 0 ? y1 : y2), 0));
        }
        idle();
    }

    private static void idle() {
        // Runs every message queued on the paused main looper, so posted UI work and dialog
        // results are done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.mainImageCanvas)).getDrawable()).getBitmap();
    }

    private void assertShown(int width, int height, int topLeft) {
        // Both sizes are compared as doubles with a tolerance of 1, which absorbs the rounding of
        // a ratio crop such as 4:3 on a 160 px height, 213.3.
        assertEquals(width, shown().getWidth(), 1);
        assertEquals(height, shown().getHeight(), 1);
        assertEquals(topLeft, shown().getPixel(2, 2));
    }

    @Test
    public void editorShowsImageAndSwitchesTools() throws IOException {
        open(0);
        assertShown(240, 160, Color.RED);
        for (String tool : new String[]{"CROP", "SCRIBBLE", "TEXT", "STICKERS"}) {
            press(tool, "Back"); // Back only on tool bars
            assertEquals(View.VISIBLE, editor.findViewById(R.id.viewMainImage).getVisibility());
        }
    }

    @Test
    public void cropRatiosFlipsTurnsFreeWindowAndReset() throws IOException {
        open(0);
        String[] ratios = {"16:9", "1:1", "3:4", "4:3", "9:16"};
        int[] widths = {240, 160, 120, 213, 90};
        for (int i = 0; i < ratios.length; i++) {
            press("CROP", "Ratio", ratios[i], "Done");
            // Each ratio keeps the largest window that fits the 240x160 image: 16:9 gives 240 x
            // 135, 1:1 gives 160, 3:4 gives 120, 4:3 gives 213 and 9:16 gives 160 * 9 / 16 = 90
            // wide, all 160 high.
            assertShown(widths[i], i == 0 ? 135 : 160, Color.RED);
            press("Reset");
        }
        // green red / yellow blue, then yellow blue / green red
        Object[][] steps = {{"Flip H", 240, 160, Color.GREEN}, {"Flip V", 240, 160, Color.YELLOW},
                {"Right", 160, 240, Color.GREEN}, {"Left", 240, 160, Color.YELLOW}};
        // There is no Reset between these steps, so each one acts on the result of the one before.
        // After a horizontal then a vertical flip, turning right brings the old bottom-left green
        // to the top left at 160x240, and turning left undoes that.
        for (Object[] step : steps) {
            press("CROP", (String) step[0], "Done");
            assertShown((Integer) step[1], (Integer) step[2], (Integer) step[3]);
        }
        press("Reset", "CROP", "Ratio", "1:1", "Free");
        // the square's right edge: x 200 to 120
        View crop = editor.findViewById(R.id.cropImageCanvas);
        // Drag points are given in image pixels and scaled to the crop view's width, and y is the
        // view's vertical middle. With the 1:1 window's right edge at x 200, its left edge is at
        // 40, so moving the right edge to 120 leaves an 80x160 red crop.
        float scale = crop.getWidth() / 240f, y = crop.getHeight() / 2f;
        drag(R.id.cropImageCanvas, 200 * scale, y, 120 * scale, y);
        press("Done");
        assertShown(80, 160, Color.RED);
    }

    @Test
    public void scribbleDrawsInColourThicknessOpacityUndoRedoReset() throws IOException {
        open(Color.WHITE);
        press("SCRIBBLE");
        editor.findViewById(R.id.scribbleDefaultColor).performClick();
        press("RED", "Size");
        ((SeekBar) editor.findViewById(R.id.slider_thickness)).setProgress(10); // 35 px
        press("Opacity");
        ((SeekBar) editor.findViewById(R.id.slider_alpha)).setProgress(128);
        // Scribble coordinates are passed unscaled, so the pixel checks below hold only while the
        // scribble canvas maps view pixels one to one onto the image.
        drag(R.id.scribbleImageCanvas, 20, 60, 220, 60);
        drag(R.id.scribbleImageCanvas, 20, 130, 220, 130);
        // Two undos remove both strokes and one redo restores only the first, so the y 60 stroke
        // is kept and the y 130 stroke stays undone.
        press("Undo", "Undo", "Redo", "Done");
        int red = editor.getColor(R.color.scribbleRed);
        // A 35 px stroke centred on y 60 covers about 42.5 to 77.5, so 44 and 76 lie inside and 40
        // outside. At opacity 128, red over white gives a green channel of about 255 - (255 - g) /
        // 2, and the tolerance of 2 covers 128/255 not being exactly a half.
        for (int y : new int[]{44, 60, 76}) { // half of red over white
            assertEquals(255 - (255 - Color.green(red)) / 2, Color.green(shown().getPixel(120, y)), 2);
        }
        assertEquals(Color.WHITE, shown().getPixel(120, 40));
        assertEquals(Color.WHITE, shown().getPixel(120, 130));
        Bitmap before = shown();
        press("SCRIBBLE");
        drag(R.id.scribbleImageCanvas, 20, 130, 220, 130);
        press("Reset", "Done");
        // Reset must drop the stroke that was not yet baked and leave the previously done bitmap
        // pixel for pixel.
        assertTrue(before.sameAs(shown()));
    }

    private int count(int color, int fromRow, int toRow) {
        int count = 0;
        for (int i = fromRow * 240; i < toRow * 240; i++) {
            // A pixel counts only on an exact colour match, which excludes anti-aliased text
            // edges; the rows run from fromRow up to, but not including, toRow.
            count += shown().getPixel(i % 240, i / 240) == color ? 1 : 0;
        }
        return count;
    }

    private void addText(String text) {
        press("Add text");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Views.find(dialog.getWindow().getDecorView(), "")).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void textsAddedInColourMovedAndReset() throws IOException {
        open(Color.WHITE);
        press("TEXT");
        editor.findViewById(R.id.textDefaultColor).performClick();
        press("RED");
        addText("");
        addText("Hi");
        // Dragging from the centre (120, 80) to (60, 40) moves the live text 60 left and 40 up, so
        // after Done all red must fall in rows 0 to 79.
        drag(R.id.textImageCanvas, 120, 80, 60, 40); // from the middle up by 40
        press("Done");
        int red = editor.getColor(R.color.scribbleRed);
        assertTrue(count(red, 0, 80) > 50);
        assertEquals(0, count(red, 80, 160));
        Bitmap before = shown();
        // Once Done has baked the text, it can no longer be moved as a live item, so opening and
        // closing the tool leaves the bitmap unchanged.
        press("TEXT", "Done"); // the baked one is not live any more
        assertTrue(before.sameAs(shown()));
        press("TEXT");
        addText("Hi");
        press("Reset", "Done");
        assertTrue(before.sameAs(shown()));
    }

    /** The sticker's opaque pixels are shown from (left, top) on. */
    private void assertSticker(View choice, int left, int top) {
        Bitmap sticker = ((BitmapDrawable) ((ImageView) choice).getDrawable()).getBitmap();
        // Only fully opaque sticker pixels are compared, because semi-transparent ones blend with
        // the white image; this assumes 96x96 sticker bitmaps.
        for (int i = 0; i < 96 * 96; i++) {
            int pixel = sticker.getPixel(i % 96, i / 96);
            if (Color.alpha(pixel) == 255) {
                assertEquals((String) choice.getTag(), pixel, shown().getPixel(left + i % 96, top + i / 96));
            }
        }
    }

    @Test
    public void stickersByTagDraggedAndReset() throws IOException {
        open(Color.WHITE);
        press("STICKERS");
        ViewGroup choices = (ViewGroup) Views.find(editor.getWindow().getDecorView(), "BANG").getParent();
        // The parent of the BANG choice holds every sticker, and the loop below depends on each
        // child carrying its name as its tag.
        assertEquals(19, choices.getChildCount());
        for (int i = 0; i < choices.getChildCount(); i++) {
            press((String) choices.getChildAt(i).getTag(), "Done");
            // Centred at its own size, a 96 px sticker on 240x160 starts at (240 - 96) / 2 = 72
            // and (160 - 96) / 2 = 32.
            assertSticker(choices.getChildAt(i), 72, 32); // middle, own size
            // Reset on the main screen goes back to the unedited image before the next sticker,
            // and STICKERS reopens the choices.
            press("Reset", "STICKERS");
        }
        press("BANG");
        // The move of (-60, -30) takes the sticker's corner from (72, 32) to (12, 2).
        drag(R.id.stickerImageCanvas, 120, 80, 60, 50);
        press("Done");
        assertSticker(Views.find(choices, "BANG"), 12, 2);
        Bitmap before = shown();
        press("STICKERS");
        drag(R.id.stickerImageCanvas, 60, 50, 120, 80); // the baked one is not live any more
        press("Done");
        assertTrue(before.sameAs(shown()));
        press("STICKERS", "WOW", "Reset", "Done");
        assertTrue(before.sameAs(shown()));
    }

    private Intent finishEditing() {
        press("Finish");
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(EditingFinishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SS_EDITED_IMAGE", next.getStringExtra("secureCode"));
        return next;
    }

    private static File saved(Intent next) {
        return new File(((Uri) next.getParcelableExtra("imagePath")).getPath());
    }

    @Test
    public void finishSavesInChosenDirectoryNameFormatQuality() throws IOException {
        open(0);
        AppSettings settings = new AppSettings(editor);
        File chosen = new File(source.getParent(), "Chosen");
        chosen.mkdirs();
        AppSettings.directoryPath = chosen.getPath();
        // When nothing was edited, Finish hands back the source path and writes no new file.
        assertEquals(source, saved(finishEditing())); // unedited: nothing saved
        press("CROP", "Right", "Done");
        String[] formats = {"PNG", "WEBP", "JPG"};
        File low = null;
        settings.setImageQuality("LOW");
        for (int i = 0; i < 3; i++) {
            settings.setImageFormat(formats[i]);
            low = saved(finishEditing());
            // Each save must go into the chosen directory as Screenshot, digits and the format's
            // lower-case extension.
            assertTrue(low.getPath(), low.getPath().matches(chosen + "/Screenshot\\d+\\." + formats[i].toLowerCase()));
            BitmapFactory.Options options = new BitmapFactory.Options();
            assertEquals(160, BitmapFactory.decodeFile(low.getPath(), options).getWidth()); // turned
            // The turn right makes the saved image 160 wide in every format, and the decoder
            // reports JPG as image/jpeg.
            assertEquals("image/" + formats[i].toLowerCase().replace("jpg", "jpeg"), options.outMimeType);
        }
        settings.setImageQuality("BEST");
        Intent next = finishEditing();
        // low is left at the last format in the loop, JPG, so this compares BEST against a LOW
        // JPG.
        assertTrue(saved(next).length() > low.length());
        Activity finish = Robolectric.buildActivity(EditingFinishActivity.class, next).setup().get();
        assertEquals(160, ((ImageView) finish.findViewById(R.id.finishedImageView)).getDrawable().getIntrinsicWidth());
        finish.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(finish).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(next.getParcelableExtra("imagePath"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        finish.findViewById(R.id.btnGallery).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
    }

    /** An installed app takes the intent. */
    private static void install(Intent intent, String app) {
        // Registers the intent's resolution and the package, so the activity's checks treat the
        // app as installed.
        var packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app;
        packages.addResolveInfoForIntent(intent, info);
        packages.addPackage(app);
    }

    @Test
    public void creditsCycleOpeningAppElseWeb() {
        // With activity checks on, starting an intent that nothing resolves throws, so each
        // credit's fallback can be exercised.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app: throws
        String rate = "details?id=com.weldanor.screenshotpro";
        String[][] credits = {{"http://play.google.com/store/apps/" + rate, "market://" + rate, "com.android.vending"},
                {"http://instagram.com/sample_profile", "http://instagram.com/_u/sample_profile", "com.instagram.android"},
                {"https://www.facebook.com/SampleProfile/",
                        "fb://facewebmodal/f?href=https://www.facebook.com/SampleProfile/", "com.facebook.katana"}};
        // The browser is registered first, so the first click on a fresh finish screen opens the
        // web page. After the app is installed, a second click on the same screen must open the
        // app intent for the same credit.
        for (String[] credit : credits) { // web page, app page, app
            install(new Intent(Intent.ACTION_VIEW, Uri.parse(credit[0])), "com.android.browser");
            Activity finish = Robolectric.buildActivity(EditingFinishActivity.class).setup().get();
            finish.findViewById(R.id.btnCredits).performClick();
            assertEquals(credit[0], shadowOf(finish).getNextStartedActivity().getDataString());
            Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse(credit[1]));
            // Only the second credit's app intent is pinned to its package, and filterEquals then
            // compares the package as well as action and data.
            install(credit[2].contains("insta") ? app.setPackage(credit[2]) : app, credit[2]);
            finish.findViewById(R.id.btnCredits).performClick();
            assertTrue(app.filterEquals(shadowOf(finish).getNextStartedActivity()));
        }
        // creditsStep is static and moves on between finish screens, so after three credits it has
        // come back to the first.
        assertEquals(1, EditingFinishActivity.creditsStep); // back to rate
    }
}
