// Stand-in for an image cropping view library (rotation under its obfuscated name): shows an image fitted to the view
// with a crop window that can be moved and resized, rotated and flipped, and cuts out that window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    public enum ScaleType {
        /**
         * Only FIT_CENTER exists here; the library also has CENTER, CENTER_CROP and CENTER_INSIDE.
         */
        FIT_CENTER
    }

    public enum Guidelines {
        /**
         * Only ON exists here; the library also has OFF and ON_TOUCH.
         */
        ON
    }

    private static final float TOUCH_DP = 24;
    private static final float MIN_DP = 32;

    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Guidelines guidelines;
    private boolean fixedAspectRatio;
    private int aspectX;
    private int aspectY;

    private Bitmap source;
    /** The source with rotation and flips applied, as shown. */
    private Bitmap image;
    private int rotation;
    private boolean flippedHorizontally;
    private boolean flippedVertically;
    /** The crop window, in pixels of image. */
    private final RectF crop = new RectF();

    private float lastX;
    private float lastY;
    private boolean moving;
    private boolean dragLeft;
    private boolean dragTop;
    private boolean dragRight;
    private boolean dragBottom;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadePaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** FIT_CENTER, the only type, is what this view always does. */
    public void setScaleType(ScaleType scaleType) {
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Kept for the callers; this view has no pinch zoom, so one finger does all. */
    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    public void setFlippedHorizontally(boolean flipped) {
        if (flipped != flippedHorizontally) {
            flipImageHorizontally();
        }
    }

    public void setFlippedVertically(boolean flipped) {
        if (flipped != flippedVertically) {
            flipImageVertically();
        }
    }

    /** Shows a new image unrotated and unflipped, with the crop window over all of it. */
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        rotation = 0;
        flippedHorizontally = false;
        flippedVertically = false;
        updateImage();
        resetCropWindow();
    }

    /** The crop window's pixels of the rotated and flipped image, or null without an image. */
    public Bitmap getCroppedImage() {
        if (image == null) {
            return null;
        }
        int left = Math.max(0, Math.min(Math.round(crop.left), image.getWidth() - 1));
        int top = Math.max(0, Math.min(Math.round(crop.top), image.getHeight() - 1));
        int right = Math.max(left + 1, Math.min(Math.round(crop.right), image.getWidth()));
        int bottom = Math.max(top + 1, Math.min(Math.round(crop.bottom), image.getHeight()));
        return Bitmap.createBitmap(image, left, top, right - left, bottom - top);
    }

    /** Fixes the aspect ratio to aspectX:aspectY and fits the crop window to it. */
    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        fixedAspectRatio = true;
        resetCropWindow();
    }

    /** Clears the aspect ratio, so the window is free to take any shape. */
    public void clearAspectRatio() {
        // Zeroing the ratio keeps the window free even if setFixedAspectRatio(true) follows, and
        // fixedAspectRatio is left as it was; the library instead sets the ratio to 1:1 and turns
        // the fixed ratio off.
        aspectX = 0;
        aspectY = 0;
    }

    /** Toggles the horizontal flip; the window keeps covering the same part of the picture. */
    public void flipImageHorizontally() {
        flippedHorizontally = !flippedHorizontally;
        updateImage();
        if (image != null) {
            crop.set(image.getWidth() - crop.right, crop.top, image.getWidth() - crop.left, crop.bottom);
        }
        invalidate();
    }

    /** Toggles the vertical flip; the window keeps covering the same part of the picture. */
    public void flipImageVertically() {
        flippedVertically = !flippedVertically;
        updateImage();
        if (image != null) {
            crop.set(crop.left, image.getHeight() - crop.bottom, crop.right, image.getHeight() - crop.top);
        }
        invalidate();
    }

    /** Rotates the shown image by quarter turns, clockwise for positive counts; resets the window. */
    public void a(int quarterTurns) {
        // Under a single flip a turn of the shown image is the opposite turn of the source.
        int turn = flippedHorizontally != flippedVertically ? -quarterTurns : quarterTurns;
        rotation = ((rotation + 90 * turn) % 360 + 360) % 360;
        updateImage();
        resetCropWindow();
    }

    private void updateImage() {
        if (source == null) {
            image = null;
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(flippedHorizontally ? -1 : 1, flippedVertically ? -1 : 1);
        image = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
    }

    /** The whole image, or its largest centred window of the fixed aspect ratio. */
    private void resetCropWindow() {
        if (image == null) {
            crop.setEmpty();
        } else {
            float width = image.getWidth();
            float height = image.getHeight();
            if (hasAspectRatio()) {
                float ratio = (float) aspectX / aspectY;
                if (width / height > ratio) {
                    width = height * ratio;
                } else {
                    height = width / ratio;
                }
            }
            float left = (image.getWidth() - width) / 2;
            float top = (image.getHeight() - height) / 2;
            crop.set(left, top, left + width, top + height);
        }
        invalidate();
    }

    private boolean hasAspectRatio() {
        return fixedAspectRatio && aspectX > 0 && aspectY > 0;
    }

    /** View pixels per image pixel (FIT_CENTER). */
    private float scale() {
        return Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
    }

    private float offsetX() {
        return (getWidth() - image.getWidth() * scale()) / 2;
    }

    private float offsetY() {
        return (getHeight() - image.getHeight() * scale()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = scale();
        float dx = offsetX();
        float dy = offsetY();
        RectF shown = new RectF(dx, dy, dx + image.getWidth() * scale, dy + image.getHeight() * scale);
        canvas.drawBitmap(image, null, shown, imagePaint);
        RectF window = new RectF(dx + crop.left * scale, dy + crop.top * scale,
                dx + crop.right * scale, dy + crop.bottom * scale);
        canvas.drawRect(shown.left, shown.top, shown.right, window.top, shadePaint);
        canvas.drawRect(shown.left, window.bottom, shown.right, shown.bottom, shadePaint);
        canvas.drawRect(shown.left, window.top, window.left, window.bottom, shadePaint);
        canvas.drawRect(window.right, window.top, shown.right, window.bottom, shadePaint);
        canvas.drawRect(window, linePaint);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, linePaint);
                canvas.drawLine(window.left, y, window.right, y, linePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float scale = scale();
        float x = (event.getX() - offsetX()) / scale;
        float y = (event.getY() - offsetY()) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = TOUCH_DP * getResources().getDisplayMetrics().density / scale;
                boolean alongY = y >= crop.top - reach && y <= crop.bottom + reach;
                boolean alongX = x >= crop.left - reach && x <= crop.right + reach;
                dragLeft = alongY && Math.abs(x - crop.left) <= reach;
                dragRight = alongY && !dragLeft && Math.abs(x - crop.right) <= reach;
                dragTop = alongX && Math.abs(y - crop.top) <= reach;
                dragBottom = alongX && !dragTop && Math.abs(y - crop.bottom) <= reach;
                moving = !(dragLeft || dragRight || dragTop || dragBottom) && crop.contains(x, y);
                if (!moving && !(dragLeft || dragRight || dragTop || dragBottom)) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    float dx = Math.max(-crop.left, Math.min(x - lastX, image.getWidth() - crop.right));
                    float dy = Math.max(-crop.top, Math.min(y - lastY, image.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                } else {
                    resize(x - lastX, y - lastY, scale);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moving = dragLeft = dragTop = dragRight = dragBottom = false;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Moves the dragged edges by (dx, dy) image pixels, inside the image and the aspect ratio. */
    private void resize(float dx, float dy, float scale) {
        float imageWidth = image.getWidth();
        float imageHeight = image.getHeight();
        float min = Math.min(MIN_DP * getResources().getDisplayMetrics().density / scale,
                Math.min(imageWidth, imageHeight));
        if (!hasAspectRatio()) {
            if (dragLeft) {
                crop.left = Math.max(0, Math.min(crop.left + dx, crop.right - min));
            }
            if (dragRight) {
                crop.right = Math.min(imageWidth, Math.max(crop.right + dx, crop.left + min));
            }
            if (dragTop) {
                crop.top = Math.max(0, Math.min(crop.top + dy, crop.bottom - min));
            }
            if (dragBottom) {
                crop.bottom = Math.min(imageHeight, Math.max(crop.bottom + dy, crop.top + min));
            }
            return;
        }
        // With a fixed ratio the window grows or shrinks from the opposite edge or corner; a top
        // or bottom edge alone sets the height, otherwise the width leads.
        float ratio = (float) aspectX / aspectY;
        float width = crop.width();
        if (dragLeft || dragRight) {
            width += dragLeft ? -dx : dx;
        } else {
            width = (crop.height() + (dragTop ? -dy : dy)) * ratio;
        }
        float anchorX = dragLeft ? crop.right : dragRight ? crop.left : crop.centerX();
        float anchorY = dragTop ? crop.bottom : dragBottom ? crop.top : crop.centerY();
        float maxWidth = dragLeft ? anchorX : dragRight ? imageWidth - anchorX
                : 2 * Math.min(anchorX, imageWidth - anchorX);
        float maxHeight = dragTop ? anchorY : dragBottom ? imageHeight - anchorY
                : 2 * Math.min(anchorY, imageHeight - anchorY);
        width = Math.min(Math.max(width, min), Math.min(maxWidth, maxHeight * ratio));
        float height = width / ratio;
        float left = dragLeft ? anchorX - width : dragRight ? anchorX : anchorX - width / 2;
        float top = dragTop ? anchorY - height : dragBottom ? anchorY : anchorY - height / 2;
        crop.set(left, top, left + width, top + height);
    }
}
