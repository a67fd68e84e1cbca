/*
 * Writes one captured bitmap to disk as an AsyncTask and then tells the user. onPreExecute, on the
 * calling thread, takes the next value of a static counter and may play a sound. doInBackground
 * builds a file name from AppSettings, compresses the bitmap in the chosen format and asks the
 * media scanner to index the file. onPostExecute shows a toast or a notification with the image,
 * or both, if a file was written. The counter value taken in onPreExecute ties the file name to
 * the notification id.
 */
package com.weldanor.screenshotpro.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.screenshotpro.MainActivity;
import com.weldanor.screenshotpro.R;
import com.weldanor.screenshotpro.helper.AppSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving of screenshot.
 */
public class ScreenshotSaver extends AsyncTask {

    /**
     * Incremented before each use, so the first save gets 2.
     */
    private static int screenshotCounter = 1;
    private final Bitmap bitmap;
    private final Context context;
    private boolean inProgress;
    /** This save's own counter value, taken in onPreExecute, for its name and notification id. */
    private int counter;

    ScreenshotSaver(Bitmap bitmap, Context context) {
        this.context = context;
        this.bitmap = bitmap;
    }

    /**
     * Maps the quality setting to the compression quality used for JPEG and WEBP: level 3 gives
     * 100, level 2 gives 80 and any other value 60. PNG is always written at 100.
     */
    private int getJpegQuality() {
        if (AppSettings.imageQuality == 3) {
            return 100;
        } else if (AppSettings.imageQuality == 2) {
            return 80;
        } else {
            return 60;
        }
    }

    /**
     * Sends a media-scanner request for the file so that gallery apps can list it.
     */
    private void scanMediaFile(String path) {
        Intent scanMediaUpdateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        scanMediaUpdateIntent.setData(contentUri);
        context.sendBroadcast(scanMediaUpdateIntent);
    }

    protected File saveScreenshot(final Void... params) {
        Log.e("Screenshot", "doInBackground");
        String imgFormat;

        // Format 1 gives .png, 2 gives .jpg and any other value gives .webp.
        if (AppSettings.imageFormat == 1) {
            imgFormat = ".png";
        } else if (AppSettings.imageFormat == 2) {
            imgFormat = ".jpg";
        } else {
            imgFormat = ".webp";
        }

        String fileName;
        String withoutCounterFileName;
        String separator = "";

        if (AppSettings.useSeparator) {
            separator = "_";
        }

        if (AppSettings.defaultFormat) {
            // Characters that are neither word characters nor whitespace are stripped from the
            // prefix, and spaces become underscores. For example, prefix "My Shot!" with the
            // separator on and counter 2 gives "My_Shot_", then the current time in milliseconds,
            // then "(2).png".
            fileName = AppSettings.filePrefix.replaceAll("[^\\w\\s]", "").replaceAll(" ", "_") + separator + System.currentTimeMillis() + "(" + counter + ")" + imgFormat;
            withoutCounterFileName = AppSettings.filePrefix.replaceAll("[^\\w\\s]", "").replaceAll(" ", "_") + separator + System.currentTimeMillis();
        } else {
            // With a custom name the same configured name is used every time, so only the
            // bracketed counter differs between saves.
            fileName = AppSettings.finalFileName + "(" + counter + ")" + imgFormat;
            withoutCounterFileName = AppSettings.finalFileName;
        }

        String filename = AppSettings.directoryPath + "/" + fileName;


        final File existingFile = new File(AppSettings.directoryPath + "/", fileName);

        // On a name clash the counter is dropped and an underscore plus a fresh millisecond time
        // is appended instead; this second name is not checked for existence.
        if (existingFile.exists()) {
            Log.e("Screenshot", "File Exists");
            filename = AppSettings.directoryPath + "/" + withoutCounterFileName + "_" + System.currentTimeMillis() + imgFormat;
        }


        final FileOutputStream fos;
        try {
            Log.e("Screenshot", "Screenshot Saved pre");
            // The return lets the compiler treat the final fos as assigned below, so compression
            // never runs without a stream. A null result tells notifyScreenshotSaved nothing was saved.
            fos = new FileOutputStream(filename);
            Log.e("Screenshot", "Screenshot Saved");
        } catch (final FileNotFoundException e) {
            Log.e("Screenshot", "FileNotFoundException", e);
            return null;
        }

        try {
            // Format 3 is compressed as WEBP, 2 as JPEG and any other value as PNG at full
            // quality.
            if (AppSettings.imageFormat == 3) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, getJpegQuality(), fos);
            } else if(AppSettings.imageFormat == 2){
                bitmap.compress(Bitmap.CompressFormat.JPEG, getJpegQuality(), fos);
            }
            else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            }

            fos.flush();
            Log.e("Screenshot", filename);
            // The scan request is sent only after the written data has been flushed.
            scanMediaFile(filename);
        } catch (final IOException e) {
            Log.e("Screenshot", "Failed to save screenshot.", e);
            return null;
        } finally {
            // Closing is attempted however the compression block ends, and a failure to close is
            // ignored.
            try {
                fos.close();
            } catch (final IOException e) {
            }
        }
        // notifyScreenshotSaved gets the saved file.
        return new File(filename);
    }

    /**
     * Called from onPostExecute on the main thread. A null result means opening or writing the
     * file failed, and the user is told nothing.
     */
    protected void notifyScreenshotSaved(File result) {
        inProgress = false;
        if (result == null) {
            return;
        }
        if (AppSettings.toastNotification) {
            Toast.makeText(context, "Screenshot saved", Toast.LENGTH_SHORT).show();
        }
        if (AppSettings.displayNotification) {
            //Show Notification for Screenshot saved
            Intent intent = new Intent(context, MainActivity.class);
            // Tapping the notification opens MainActivity. Request code 0 with FLAG_UPDATE_CURRENT
            // means all of these notifications share one PendingIntent.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The big picture shows the bitmap handed to this saver, so that bitmap has to stay
            // usable until this runs.
            Notification textNotification = new Notification.Builder(context)
                    .setContentTitle(context.getText(R.string.notification_message_new_screenshot_title))
                    .setContentText(context.getString(R.string.notification_message_new_screenshot_content))
                    .setContentIntent(pIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setSmallIcon(R.drawable.ic_lens)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setStyle(new Notification.BigPictureStyle()
                            .bigPicture(bitmap))
                    .setAutoCancel(true)
                    .build();


            //Initialize NotificationManager and show Notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // With combining on, every save posts under id 2 and replaces the previous
            // notification. Otherwise each save's own counter gives it a separate entry.
            if (AppSettings.combineNotification) {
                notificationManager.notify(2, textNotification);
            } else {
                notificationManager.notify(counter, textNotification);
            }
        }
        Log.e("Screenshot", "id " + counter);
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // The raw AsyncTask type passes an Object array. The capturer calls execute with an empty
        // Void array, so the cast to Void[] holds.
        return saveScreenshot((Void[]) params);
    }

    @Override
    protected void onPostExecute(final Object result) {
        notifyScreenshotSaved((File) result);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the thread that called execute, before the background work starts, so the
        // counter used for the file name and the notification is fixed here.
        ScreenshotSaver.screenshotCounter++;
        counter = screenshotCounter;
        inProgress = true;
        if (AppSettings.soundNotification) {
            // Each sound uses its own player, which is released when playback completes.
            MediaPlayer player = MediaPlayer.create(context, R.raw.notification);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }
}
