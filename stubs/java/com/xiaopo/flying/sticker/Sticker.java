// Stand-in for a sticker library's sticker base: something of a given size drawn
// at a position on a StickerView.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;

public abstract class Sticker {
    /** Top-left corner in the StickerView. */
    float x;
    /**
     * Only a position; the library's sticker keeps a Matrix with scale and rotation.
     */
    float y;

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker with its top-left corner at (0, 0). */
    public abstract void draw(Canvas canvas);

    boolean contains(float px, float py) {
        return px >= x && px < x + getWidth() && py >= y && py < y + getHeight();
    }
}
