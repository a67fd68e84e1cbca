/*
 * Keeps thin overlay strips on the left edge, the right edge or both while the service runs, and a
 * long press on a strip takes a screenshot. onCreate sizes the strips from the touch sensitivity
 * setting, adds them through the window manager, and briefly flashes them red. It then starts a
 * foreground notification. The window manager is kept in a static field that ScreenshotCapturer
 * also reads for the display size. viewsAttached records whether the strips are currently added,
 * so onStartCommand adds them only when they are not. Which edges are used comes from the
 * bothSides, leftSide and rightSide settings, checked in that order.
 */
package com.weldanor.screenshotpro.core;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.weldanor.screenshotpro.MainActivity;
import com.weldanor.screenshotpro.R;
import com.weldanor.screenshotpro.helper.AppSettings;

/**
 * Service for taking screenshots
 * Floating edge lines are attached while the service is running; long-pressing one takes a screenshot.
 */
public class ScreenshotService extends Service {
    /**
     * Set in attachFloatingViews during onCreate, and it must be set before any capture runs
     * because ScreenshotCapturer reads the display metrics through it.
     */
    public static WindowManager windowManager; //Interface for building window

    private ImageView leftView; //FloatingButton Left
    private ImageView rightView; //FloatingButton Right

    private WindowManager.LayoutParams leftParams;    //Layout Parameter for Left FloatingButton
    private WindowManager.LayoutParams rightParams;    //Layout Parameter for Right FloatingButton

    private Context context;

    private boolean started = false;
    /**
     * True once an attach method has added its views, and false again after removeFloatingViews.
     */
    private boolean viewsAttached = false;

    @Override
    public IBinder onBind(final Intent intent) {
        // Binding is refused; the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("Screenshot", "Service onCreate");
        context = this;
        started = false;
        // The layout params have to exist before attaching, because the attach methods add the
        // views with them.
        initLayoutParams();
        attachFloatingViews();
        // The ongoing notification turns this into a foreground service for as long as it runs.
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        started = false;
        detachEnabledViews();
        Log.i("Screenshot", "Service onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.i("Screenshot", "Service onStartCommand");
        if (!started) {
            started = true;
        }
        // Re-adds the view objects created in onCreate, using the params already attached to them.
        // It relies on the edge settings being the same as when those views were created.
        if (!viewsAttached) {
            if (AppSettings.bothSides) {

                windowManager.addView(leftView, leftView.getLayoutParams());
                windowManager.addView(rightView, rightView.getLayoutParams());
                Log.i("Screenshot", "BOTH FloatingView Attached");
            } else if (AppSettings.leftSide) {
                windowManager.addView(leftView, leftView.getLayoutParams());
                Log.i("Screenshot", "LEFT FloatingView Attached");
            } else if (AppSettings.rightSide) {
                windowManager.addView(rightView, rightView.getLayoutParams());
                Log.i("Screenshot", "RIGHT FloatingView Attached");
            } else {
                Log.i("Screenshot", "FloatingView Attached Error: THIS MEANS SOMETHING IS WRONG");
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. That runs
        // onCreate again, which re-attaches the strips.
        return Service.START_STICKY;
    }

    private void showForegroundNotification() {

        int notificationMessage = R.string.notification_message;
        int priority;
        // Minimum priority is used when the invisible icon setting is on, so the notification
        // ranks as low as possible.
        if (AppSettings.invisibleIcon) {
            priority = Notification.PRIORITY_MIN;
        } else {
            priority = Notification.PRIORITY_DEFAULT;
        }

        // These are not else-if: left and right replace the default message, and right wins if
        // both are set.
        if (AppSettings.leftSide) {
            notificationMessage = R.string.notification_message_left;
        }
        if (AppSettings.rightSide) {
            notificationMessage = R.string.notification_message_right;
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(this)
                .setContentTitle(getText(R.string.notification_title))
                .setContentText(getText(notificationMessage))
                .setSmallIcon(R.drawable.ic_lens)
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setOngoing(true)
                .setAutoCancel(false)
                .setPriority(priority)
                .build();

        // Id 1 names the foreground notification. ScreenshotSaver's counter-based ids start at 2,
        // so they never reuse it.
        startForeground(1, notification);
    }

    /**
     * Widths are in pixels: sensitivity 3 gives 34, 2 gives 24 and any other value 14.
     * getLineDrawable follows the same levels for the strip image.
     */
    private void initLayoutParams() {
        int lineWidth;
        if (AppSettings.touchSensitivity == 3) {
            lineWidth = 34; //Extra High Sensitivity
        } else if (AppSettings.touchSensitivity == 2) {
            lineWidth = 24; //High Sensitivity
        } else {
            lineWidth = 14; //Normal Sensitivity
        }
        // TYPE_PHONE draws the strip over other apps, and FLAG_NOT_FOCUSABLE leaves key input with
        // the window below. MATCH_PARENT makes it span the edge vertically.
        leftParams = new WindowManager.LayoutParams(
                lineWidth,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        );

        //Params for Right View
        rightParams = new WindowManager.LayoutParams(
                lineWidth,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        );

        leftParams.gravity = Gravity.START | Gravity.TOP; //Put the Left button at the top of the start edge
        // Shifts each strip 100 pixels down from the top of the screen.
        leftParams.y = 100;

        rightParams.gravity = Gravity.END | Gravity.TOP; //Put the Right button at the top of the end edge
        rightParams.y = 100;
    }

    private void attachFloatingViews() {
        // Stored before any view is added, because every attach method adds views through it and
        // ScreenshotCapturer reads it later.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // bothSides is checked first, so it takes effect even if a single-side flag is also set.
        if (AppSettings.bothSides) {
            attachBothViews();
        } else if (AppSettings.leftSide) {
            attachLeftView();
        } else if (AppSettings.rightSide) {
            attachRightView();
        } else {
            Log.i("Screenshot", "VIEW ATTACHMENT ERROR. THIS MEANS SOMETHING IS WRONG");
        }
    }

    private void attachBothViews() {
        //View for Left
        leftView = new ImageView(this);
        leftView.setImageResource(getLineDrawable());

        //View for Right
        rightView = new ImageView(this);
        rightView.setImageResource(getLineDrawable());

        windowManager.addView(leftView, leftParams);
        windowManager.addView(rightView, rightParams);


        // The strip backgrounds fade from red to transparent over two seconds so the user sees
        // where the strips are; the line drawable itself stays visible.
        int colorFrom = ContextCompat.getColor(this, R.color.colorRed);
        int colorTo = ContextCompat.getColor(this, R.color.colorTransparent); //Color Transparent
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(2000); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                leftView.setBackgroundColor((int) animator.getAnimatedValue());
                rightView.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();

        Log.i("Screenshot", "BOTH: Service Floating view attached.");

        //LongPress Event Listener for Left FloatingButton
        leftView.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning false reports the long press as not handled; the capture has already been
            // started by then.
            public boolean onLongClick(View view) {
                Log.i("Screenshot", "LongPress event Initiated");
                takeScreenshot();
                return false;
            }
        });

        //LongPress Event Listener for Right FloatingButton
        rightView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                Log.i("Screenshot", "LongPress event Initiated");
                takeScreenshot();
                return false;
            }
        });
        // Marks the views as added, so onStartCommand does not add them a second time.
        viewsAttached = true;
    }

    /**
     * Same steps as attachBothViews, for the left strip only; rightView stays null.
     */
    private void attachLeftView() {
        //View for Left
        leftView = new ImageView(this);
        leftView.setImageResource(getLineDrawable());

        windowManager.addView(leftView, leftParams);

        int colorFrom = ContextCompat.getColor(this, R.color.colorRed);
        int colorTo = ContextCompat.getColor(this, R.color.colorTransparent); //Color Transparent
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(2000); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                leftView.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();

        Log.i("Screenshot", "LEFT: Service Floating view attached.");

        //LongPress Event Listener for Left FloatingButton
        leftView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                Log.i("Screenshot", "LongPress event Initiated");
                takeScreenshot();
                return false;
            }
        });
        viewsAttached = true;
    }

    /**
     * Same steps as attachBothViews, for the right strip only; leftView stays null.
     */
    private void attachRightView() {
        //View for Right
        rightView = new ImageView(this);
        rightView.setImageResource(getLineDrawable());

        windowManager.addView(rightView, rightParams);

        int colorFrom = ContextCompat.getColor(this, R.color.colorRed);
        int colorTo = ContextCompat.getColor(this, R.color.colorTransparent); //Color Transparent
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(2000); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                rightView.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();

        Log.i("Screenshot", "RIGHT: Service Floating view attached.");

        //LongPress Event Listener for Right FloatingButton
        rightView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                Log.i("Screenshot", "LongPress event Initiated");
                takeScreenshot();
                return false;
            }
        });
        viewsAttached = true;
    }

    /**
     * Called from the long-press listeners; when enabled, a 300 ms vibration is given before the
     * capture starts.
     */
    private void takeScreenshot() {
        if (AppSettings.vibrationNotification) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
        }
        try {
            Log.i("Screenshot", "ScreenshotCapture Called");
            // Passes the permission result last stored by ScreenshotBroadcastReceiver. Any
            // exception from setting up the capture is logged here instead of reaching the caller.
            new ScreenshotCapturer(context).captureScreen(ScreenshotBroadcastReceiver.resultCode, ScreenshotBroadcastReceiver.projectionIntent);
            Log.i("Screenshot", "ScreenshotCapture Done");
        } catch (Exception e) {
            Log.i("Screenshot", "Error on takeScreenshot", e);
        }
    }

    /**
     * Each set flag calls removeFloatingViews; when exactly one flag is set, the views are removed
     * once.
     */
    public void detachEnabledViews() {
        if (AppSettings.bothSides) {
            removeFloatingViews();
        }
        if (AppSettings.leftSide) {
            removeFloatingViews();
        }
        if (AppSettings.rightSide) {
            removeFloatingViews();
        }
    }

    /**
     * Remove all floating widgets.
     */
    public void removeFloatingViews() {
        // Removes only the views that exist; the null checks skip any side that was never created.
        if (leftView != null) {
            windowManager.removeView(leftView);
            Log.i("Screenshot", "Left View Removed");
        }
        if (rightView != null) {
            windowManager.removeView(rightView);
            Log.i("Screenshot", "Right View Removed");
        }

        viewsAttached = false;
    }

    /**
     * Picks the strip image for each sensitivity level, matching the widths chosen in
     * initLayoutParams.
     */
    public int getLineDrawable() {
        if (AppSettings.touchSensitivity == 3) {
            return R.drawable.floating_line_extra_high; //Extra High Sensitivity
        } else if (AppSettings.touchSensitivity == 2) {
            return R.drawable.floating_line_high; //High Sensitivity
        } else {
            return R.drawable.floating_line_normal; //Normal Sensitivity
        }
    }

}
