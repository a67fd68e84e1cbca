/*
 * Writes a bitmap to a timestamped PNG file under the public Pictures/Screenshots folder on a
 * background thread. It then broadcasts a media-scanner request so gallery apps can find the new
 * file. A failure to open or write the file is logged, and the scan request is skipped.
 * onPreExecute and onPostExecute run on the UI thread around the background work and set and clear
 * a saving flag.
 */
package com.weldanor.screenshotpro.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveScreenshotTask extends AsyncTask<Void, Void, File>{
	
	private static final String TAG = "Screenshot";
	/**
	 * Evaluated once at class load from the shared external Pictures directory.
	 */
	private static final String SCREENSHOT_LOCATION = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/Screenshots/";
	


	private final Context 		context;
	private final Bitmap		screenshot;
	
	private boolean				saving;
	
	
	/**
	 * Package-private, so only code in this package can create it. The bitmap is kept by reference
	 * and compressed later on the worker thread.
	 */
	SaveScreenshotTask(Bitmap screenBitmap, Context context){
		this.context = context;
		this.screenshot = screenBitmap;
	}
	
	
	@Override
	protected void onPreExecute(){
		saving = true;
	}
	
	@Override
	protected File doInBackground(Void...params){
		
		FileOutputStream fout = null;
		Log.e(TAG,"doInBackground");
		// Names differ only by their millisecond timestamp, e.g. a time of 12345 gives
		// Screenshot_12345.png.
		String path = SCREENSHOT_LOCATION + "/Screenshot_" + System.currentTimeMillis() + ".png";
		try {
			Log.e(TAG,"Screenshot Saved pre");
			// Opening the stream creates the file, or truncates an existing one with the same
			// name.
			fout = new FileOutputStream(path);

			
			Log.e(TAG,"Screenshot Saved");
		} catch (FileNotFoundException e) {
			Log.e(TAG,"FileNotFoundException",e);
            // A missing or unwritable directory ends the task with a null result.
            return null;
		}

        try {
            // Save the screenshot to the file
        	screenshot.compress(Bitmap.CompressFormat.PNG, 100, fout);
        	// Flushing before the scan request makes sure the written data has been passed on
        	// before the scanner is told about the file.
        	fout.flush();
        	// Reached only after compress and flush return without an exception, so a failed write
        	// is never announced.
        	updateGallery(path);
        } catch (IOException e) {
        	Log.e(TAG, "Failed to save screenshot.", e);
            return null;
        } finally {
            try {
            	// fout is non-null here, because a failed open returns before this try.
            	fout.close();
            } catch (IOException e) {
            	// Ignore
            }
        }
        
		return null;
	}
	
	
	@Override
	protected void onPostExecute(File screenshot){
		// Runs on the UI thread after doInBackground and clears the flag set in onPreExecute.
		saving = false;
	}

	
	
	 /**
     * Update the {@link android.provider.MediaStore} with the saved screenshot.
     *
     * @param savedImagePath A path to the saved screenshot.
     */
    private void updateGallery(String savedImagePath) {
        // Asks the media scanner to index this one file, given as a file URI, so it appears in
        // MediaStore queries.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(savedImagePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
}
