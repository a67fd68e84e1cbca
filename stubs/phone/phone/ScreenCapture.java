// Stand-in for the phone's screen capture, which Robolectric lacks: the system's answer to the
// capture consent (a media projection token), a projection whose virtual display shows the screen
// in the app's ImageReader, and ImageReader.acquireLatestImage, which never returns in Robolectric.
package phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Proxy;

import static org.robolectric.util.reflector.Reflector.reflector;

public final class ScreenCapture {

    private ScreenCapture() {
    }

    /** The data the system returns when the user allows screen capture: the projection's token. */
    public static Intent consent() {
        Binder token = new Binder();
        // Every IMediaProjection call other than asBinder answers null and does nothing here,
        // whereas the system's projection token tracks and stops the capture itself.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? token : null);
        token.attachInterface(projection, IMediaProjection.class.getName());
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
    }

    /** Draws the screen as the display composes it: every window at its place, later ones on top. */
    static void show(Surface surface, int width, int height) {
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            Rect at = new Rect();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, width, height),
                    params.x, params.y, at, window.getLayoutDirection());
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        // Robolectric's surfaces take frames through the hardware canvas only.
        Canvas display = surface.lockHardwareCanvas();
        display.drawBitmap(screen, 0, 0, null);
        surface.unlockCanvasAndPost(display);
    }

    @Implements(MediaProjection.class)
    public static class ShadowProjection {
        @RealObject
        private MediaProjection real;

        /** A phone asks for a callback only from apps targeting SDK 34 on. */
        @Implementation
        protected boolean shouldMediaProjectionRequireCallback() {
            return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 34;
        }

        /** The display shows its first frame once the screen is next composed. */
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // The surface gets a single frame, drawn when this posted task runs; unlike a real
            // mirrored virtual display, later changes to the windows never reach the reader.
            new Handler(Looper.getMainLooper()).post(() -> show(surface, width, height));
            return reflector(ProjectionReflector.class, real)
                    .createVirtualDisplay(name, width, height, dpi, flags, surface, callback, handler);
        }
    }

    @ForType(MediaProjection.class)
    interface ProjectionReflector {
        @Direct
        VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler);
    }

    /** Robolectric's reader hands the same frame out again and again: the newest is the next. */
    @Implements(value = ImageReader.class, callNativeMethodsByDefault = true)
    public static class ShadowReader extends ShadowNativeImageReader {
        @RealObject
        private ImageReader reader;

        @Implementation
        protected Image acquireLatestImage() {
            // The real acquireLatestImage takes every queued image, closes all but the newest and
            // returns that one; this shadow returns only the next queued image and closes none.
            return reader.acquireNextImage();
        }
    }
}
