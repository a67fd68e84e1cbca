/*
 * Robolectric tests of MainActivity's image grid and slideshow over a registered media provider.
 * Each test writes solid-colour PNGs to the public Pictures directory with spaced modification
 * times, grants storage or not, and builds the activity. It then taps grid cells to open the
 * "slideshow" fragment and checks its labels, swipes, and the intents and dialogs behind its
 * buttons. Deletion is checked on both the file and its media-store row.
 */
package com.weldanor.screenshotpro;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import phone.MediaProvider;
import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Base modification time of the written images; the i-th file gets this plus i minutes, which
     * fixes their order and the date label.
     */
    private static final long TIME = 1700000000000L;
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        // The provider is registered before any activity queries media, since the grid and the row
        // counts both read from it.
        MediaProvider.register();
    }

    // Writes n images, the i-th in COLORS[i], added i minutes after TIME.
    private File[] writeImages(int n) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            files[i] = new File(dir, "shot" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // setLastModified must succeed, otherwise the newest-first order and the date checks
            // would rest on write times.
            assertTrue(files[i].setLastModified(TIME + i * 60000L));
        }
        return files;
    }

    private void startMain(boolean granted) {
        if (granted) {
            Phone.grant(app);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int color(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    // Taps the grid's item at a position and returns the slider's view.
    private View openSlider(int position) {
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // Cells are children of the grid's first child, and position counts from the top-left cell
        // in shown order.
        View item = ((ViewGroup) grid.getChildAt(0)).getChildAt(position);
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        // A down and an up at the cell's centre are sent to the grid itself, so its touch handling
        // decides which item was tapped.
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        touch(grid, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up after idling, because its transaction is committed through the
        // main looper.
        Fragment slider = main.getFragmentManager().findFragmentByTag("slideshow");
        return slider.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int rows(File file) {
        // Counts the media-store rows whose DATA column holds the file's absolute path; the cursor
        // closes on return.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void gridShowsImagesNewestFirstInTwoColumnsOfSquares() throws Exception {
        writeImages(3);
        startMain(true);
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        ViewGroup cells = (ViewGroup) grid.getChildAt(0);
        assertEquals(3, cells.getChildCount());
        for (int i = 0; i < 3; i++) {
            View cell = cells.getChildAt(i);
            assertEquals(cell.getWidth(), cell.getHeight());
            // shot2 has the newest time, so cell 0 shows COLORS[2], blue, and cell 2 shows red.
            assertEquals(COLORS[2 - i], color((ImageView) cell.findViewById(R.id.thumbnail)));
        }
        // The first two cells sharing a top, and the third lying lower, proves two columns.
        assertEquals(cells.getChildAt(0).getTop(), cells.getChildAt(1).getTop());
        assertTrue(cells.getChildAt(2).getTop() > cells.getChildAt(0).getTop());
    }

    @Test
    public void emptyStoreShowsNoImagesUntilDismissed() {
        startMain(true);
        View bar = (View) main.findViewById(R.id.snackbar_text).getParent();
        assertEquals(main.getString(R.string.msg_no_images), text(bar, R.id.snackbar_text));
        // The snackbar's action button is taken as the second child of the layout holding its
        // text.
        TextView action = (TextView) ((ViewGroup) bar).getChildAt(1);
        assertEquals(main.getString(R.string.text_dismiss), action.getText().toString());
        action.performClick();
        assertNull(main.findViewById(R.id.snackbar_text));
    }

    @Test
    public void withoutStorageSnackbarActionOpensWelcome() {
        startMain(false);
        View bar = (View) main.findViewById(R.id.snackbar_text).getParent();
        ((ViewGroup) bar).getChildAt(1).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshReloadsMainScreen() {
        startMain(true);
        main.findViewById(R.id.refreshGallery).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Refresh starts a new MainActivity and finishes this one instead of reloading in place.
        assertTrue(main.isFinishing());
    }

    @Test
    public void tapOpensSliderAtImageAndSwipeMoves() throws Exception {
        File[] files = writeImages(3);
        startMain(true);
        View slider = openSlider(1);
        assertEquals("2 of 3", text(slider, R.id.lbl_count));
        assertEquals(files[1].getName(), text(slider, R.id.title));
        // Cell 1 is shot1, whose time is TIME plus one minute. Both sides format in the default
        // time zone, so the label matches wherever the test runs.
        String date = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(TIME + 60000L));
        assertEquals(date, text(slider, R.id.date));

        View pager = slider.findViewById(R.id.viewpager);
        float y = pager.getHeight() / 2f;
        // A swipe from 80 % to 20 % of the width moves one page forward, to the oldest image,
        // shot0.
        touch(pager, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.8f, y);
        touch(pager, MotionEvent.ACTION_MOVE, pager.getWidth() * 0.5f, y);
        touch(pager, MotionEvent.ACTION_UP, pager.getWidth() * 0.2f, y);
        assertEquals("3 of 3", text(slider, R.id.lbl_count));
        assertEquals(files[0].getName(), text(slider, R.id.title));
    }

    @Test
    public void sliderOpensSharesAndEditsCurrentImage() throws Exception {
        File file = writeImages(1)[0];
        startMain(true);
        View slider = openSlider(0);
        slider.findViewById(R.id.imageOpenWith).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file://" + file.getAbsolutePath(), view.getDataString());

        slider.findViewById(R.id.imageShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        slider.findViewById(R.id.imageEdit).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), edit.getStringExtra("imagePath"));
    }

    private void deleteInSlider(File file) {
        startMain(true);
        openSlider(0).findViewById(R.id.imageDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmation's work is posted, so the looper must idle before the file and row are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(0, rows(file));
    }

    @Test
    public void deleteConfirmedRemovesFileAndRow() throws Exception {
        deleteInSlider(writeImages(1)[0]);
        assertEquals(main.getString(R.string.toast_image_del), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteOfFileAlreadyGoneStillRemovesRow() throws Exception {
        File file = writeImages(1)[0];
        // The provider already holds a row for the freshly written file before the activity
        // starts.
        assertEquals(1, rows(file));
        assertTrue(file.delete());
        deleteInSlider(file);
        // Deleting a missing file still removes its row but shows the error toast instead of the
        // success one.
        assertEquals(main.getString(R.string.toast_image_error), ShadowToast.getTextOfLatestToast());
    }
}
