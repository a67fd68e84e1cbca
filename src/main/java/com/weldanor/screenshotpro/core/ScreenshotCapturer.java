/*
 * Takes one screenshot per call through the media projection API. captureScreen turns the stored
 * permission result into a MediaProjection and sizes a virtual display to the real screen. That
 * display draws into an ImageReader, and the code then waits for a frame. The first frame is
 * converted to a bitmap on a shared background thread and handed to ScreenshotSaver. Then the
 * reader, the virtual display and the projection are all torn down, so each capture builds its own
 * pipeline. It needs ScreenshotService to have set its static window manager beforehand, because
 * the display size is read through it.
 */
package com.weldanor.screenshotpro.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import com.weldanor.screenshotpro.MainActivity;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Screen Capture Utility
 */
public class ScreenshotCapturer {
    /**
     * Resolved once, when the class loads. captureScreen only makes sure this directory exists;
     * ScreenshotSaver writes to AppSettings.directoryPath.
     */
    private static final String screenshotDirectory = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getPath() + "/Screenshots/";
    /**
     * Shared by all capturer instances, so every image callback runs on the same background
     * thread.
     */
    private static Handler backgroundHandler;
    private MediaProjection mediaProjection;
    private Context context;


    public ScreenshotCapturer(Context context) {
        this.context = context;
    }

    /**
     * Creates the thread and its handler on first use and reuses them on later calls.
     */
    private static Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            final HandlerThread backgroundThread =
                    new HandlerThread("ScreenshotPro", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        return backgroundHandler;
    }

    public void captureScreen(int resultCode, Intent resultData) {
        // A null external files directory is taken to mean storage is unavailable, and the capture
        // ends before any projection is created.
        if (context.getExternalFilesDir(null) == null) {
            Log.e("Screenshot", "failed to create file storage directory, getExternalFilesDir is null.");
            return;
        } else {
            // Make sure the screenshot directory exists
            File fileDir = new File(screenshotDirectory);
            if (!fileDir.exists()) {
                boolean mkdirs = fileDir.mkdirs();
                if (!mkdirs) {
                    Log.e("Screenshot", "failed to create file storage directory.");
                    return;
                }
            }


            MainActivity.projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mediaProjection = MainActivity.projectionManager.getMediaProjection(resultCode, resultData);

            DisplayMetrics metrics = new DisplayMetrics();
            // Real metrics cover the full physical screen, including areas used by system bars, so
            // the virtual display matches the whole screen.
            ScreenshotService.windowManager.getDefaultDisplay().getRealMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            // Up to two images can be held at once; acquireLatestImage below skips any older
            // frame.
            ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            Surface surface = imageReader.getSurface();

            final VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay("ScreenshotPro",
                    width, height, metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, surface,
                    null, null);


            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(final ImageReader imageReader) {
                    Bitmap bitmap = null;
                    Log.i("Screenshot", "OnImageAvailableListener");
                    Image image = null;
                    try {
                        image = imageReader.acquireLatestImage();
                        if (image != null) {
                            final Image.Plane[] planes = image.getPlanes();
                            final ByteBuffer buffer = planes[0].getBuffer();

                            int pixelStride = planes[0].getPixelStride();
                            int rowStride = planes[0].getRowStride();
                            // Rows in the buffer can be longer than the visible width. For
                            // example, width 1080 at 4 bytes per pixel with a row stride of 4352
                            // leaves 32 bytes of padding. The bitmap is therefore made 1080 + 32/4
                            // = 1088 pixels wide so each row copies whole, and is then cropped
                            // back to 1080.
                            int rowPadding = rowStride - pixelStride * width;

                            // create bitmap
                            bitmap = Bitmap.createBitmap(
                                    width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(buffer);

                            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                            Log.i("Screenshot", "ScreenshotCapture");
                            // The cropped copy goes to the saver, which compresses it on its own
                            // worker thread and later shows it in the notification. Only the
                            // padded bitmap is recycled below.
                            new ScreenshotSaver(croppedBitmap, context).execute(new Void[0]);

                        }
                    } catch (final UnsupportedOperationException e) {
                        Log.e("Screenshot", "Failed to capture system screenshot.", e);
                    } finally {
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        if (image != null) {
                            image.close();
                        }
                        // Runs after the first frame whether or not it could be converted. The
                        // projection therefore stops after a single capture, and the next
                        // screenshot needs a fresh captureScreen call.
                        imageReader.close();
                        virtualDisplay.release();
                        mediaProjection.stop();
                    }
                }
            }, getBackgroundHandler());
        }
    }

}
