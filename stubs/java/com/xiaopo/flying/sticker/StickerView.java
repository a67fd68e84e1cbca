// Stand-in for a sticker library's sticker view: a FrameLayout that draws
// stickers over its children, lets one finger drag them, and renders everything into a Bitmap.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private boolean locked;
    private boolean constrained;
    private Sticker dragged;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** When locked, stickers cannot be dragged. */
    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    /** When constrained, dragged stickers stay inside the view. */
    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    /** Adds a sticker on top, centred in the view (at the top-left while the view has no size). */
    public StickerView addSticker(Sticker sticker) {
        // The sticker keeps its own size and, before layout, sits at (0, 0); the library scales it
        // to fit the view and waits for layout before adding it.
        if (getWidth() > 0 && getHeight() > 0) {
            sticker.x = (getWidth() - sticker.getWidth()) / 2f;
            sticker.y = (getHeight() - sticker.getHeight()) / 2f;
        }
        stickers.add(sticker);
        invalidate();
        return this;
    }

    /** Removes all stickers. */
    public void removeAllStickers() {
        stickers.clear();
        dragged = null;
        invalidate();
    }

    /** The children and stickers drawn into a Bitmap of the view's size, or of the image's while the view has none. */
    public Bitmap createBitmap() {
        if (getWidth() > 0 && getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }
        // The library always draws into a Bitmap of the view's size, so a view with no size fails
        // there; this instead falls back to the first ImageView child's drawable, or returns null.
        Drawable drawable = imageDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        drawStickers(canvas);
        return bitmap;
    }

    private Drawable imageDrawable() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageView) {
                return ((ImageView) getChildAt(i)).getDrawable();
            }
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawStickers(canvas);
    }

    private void drawStickers(Canvas canvas) {
        for (Sticker sticker : stickers) {
            int saved = canvas.save();
            canvas.translate(sticker.x, sticker.y);
            sticker.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                for (int i = stickers.size() - 1; i >= 0 && dragged == null; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        dragged = stickers.get(i);
                    }
                }
                if (dragged == null) {
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.x += x - lastX;
                    dragged.y += y - lastY;
                    if (constrained) {
                        dragged.x = Math.max(0, Math.min(dragged.x, getWidth() - dragged.getWidth()));
                        dragged.y = Math.max(0, Math.min(dragged.y, getHeight() - dragged.getHeight()));
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
