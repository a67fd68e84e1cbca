// Stand-in for an image loading library's request (obfuscated name): decodes an image file, scaled down, into an ImageView, synchronously.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class c_2 {
    private String path;
    private float sizeMultiplier = 1f;

    public static c_2 a(Context context) {
        return new c_2();
    }

    public static c_2 b(Context context) {
        return new c_2();
    }

    /** The image file to load. */
    public c_2 a(String path) {
        this.path = path;
        return this;
    }

    /** Loads the image at this fraction of its size (0 < multiplier <= 1). */
    public c_2 a(float sizeMultiplier) {
        this.sizeMultiplier = sizeMultiplier;
        return this;
    }

    /** Shows the image in the view; a missing or undecodable file leaves the view empty. */
    public void a(ImageView view) {
        view.setImageDrawable(null);
        if (path == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return;
        }
        int width = Math.max(1, Math.round(options.outWidth * sizeMultiplier));
        int height = Math.max(1, Math.round(options.outHeight * sizeMultiplier));
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(options);
        if (bitmap == null) {
            return;
        }
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        view.setImageBitmap(bitmap);
    }

    private Bitmap decode(BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
