/*
 * Provides a screenshot editor that loads one image from a file path extra, lets the user switch
 * between crop, scribble, text and sticker modes, and writes the result to storage before opening
 * EditingFinishActivity. Two bitmaps carry the state: originalBitmap stays as loaded, while
 * currentBitmap is replaced each time a mode's finish handler bakes its edits in. After that,
 * applyEdits returns the screen to the main mode. Mode switching is driven by view tags in
 * onMainBottomBarClick, which hides every bar and view group before showing the chosen mode's set
 * and handing it currentBitmap. onCreate must look up all views before any click handler runs,
 * because the handlers read the fields those lookups assign. A save happens only after an edit was
 * applied, using the file name, format and quality choices read from AppSettings.
 */
package com.weldanor.screenshotpro;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.weldanor.screenshotpro.helper.AppSettings;
import com.weldanor.screenshotpro.helper.Calligraphy;
import com.rm.freedrawview.FreeDrawView;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Public methods taking a single View are the entry points for taps. Several of them read the
 * tapped view's tag string to pick a mode, a colour, a sticker or a bar, and an unrecognised tag
 * usually falls back to a default.
 */
public class EditingActivity extends AppCompatActivity {
    //debug tag
    private static String TAG = "SS_EDIT";
    /**
     * One slide-down animation is shared by every bar that gets shown. Each show method starts it
     * on the bar just before making that bar visible.
     */
    private Animation downAnimation;

    /**
     * Top bars, one per mode: main, crop, scribble, text and stickers. After a mode switch only
     * the chosen mode's bar is visible.
     */
    private LinearLayout mainTopBar;
    private LinearLayout mainCropTopBar;
    private LinearLayout mainScribbleTopBar;
    private LinearLayout mainTextTopBar;
    private LinearLayout mainStickersTopBar;

    /**
     * Bottom bars, one per mode, in the same order as the top bars. The visible one is the one
     * animated in by the show methods.
     */
    private LinearLayout mainBottomBar;
    private LinearLayout mainCropBottomBar;
    private LinearLayout mainScribbleBottomBar;
    private LinearLayout mainTextBottomBar;
    private LinearLayout mainStickersBottomBar;

    private ImageView mainImageView;

    /**
     * View groups holding each mode's canvas. hideMainViews hides all five and the show methods
     * reveal one.
     */
    private LinearLayout viewMainImage;
    private LinearLayout viewCropImage;
    private CropImageView cropImageCanvas;
    private LinearLayout viewScribbleImage;

    private ImageView scribbleColorIcon;
    private HorizontalScrollView scribbleHorizontalScroll;
    private ScrollView scribbleVerticalScroll;
    private FreeDrawView scribbleCanvas;
    /**
     * Brush opacity and brush width controls, wired to the drawing paint in initScribbleView.
     */
    private SeekBar alphaSlider, thicknessSlider;

    private LinearLayout viewTextImage;
    private ScrollView textVerticalScroll;
    private HorizontalScrollView textHorizontalScroll;
    private ImageView textImagePlaceholder;
    private StickerView textCanvas;
    private ImageView textColorIcon;
    /**
     * Colour given to each new text sticker. Changing it does not recolour stickers already added.
     * It starts as scribbleWhite in initTextView.
     */
    private int textColor;


    private LinearLayout viewStickersImage;
    private ScrollView stickerVerticalScroll;
    private HorizontalScrollView stickerHorizontalScroll;
    private ImageView stickerImagePlaceholder;
    private StickerView stickerCanvas;

    /**
     * Secondary bars that hold options within a mode. hideSubBars hides all of them, so at most
     * one is shown at a time through the showSub handlers.
     */
    private LinearLayout subHelpBar;
    private LinearLayout subCropRatioBar;
    private LinearLayout subMainBar;
    private LinearLayout subScribbleColorBar;
    private LinearLayout subScribbleBrushSizeBar;
    private LinearLayout subScribbleBrushOpacityBar;
    private LinearLayout subTextColorBar;

    private Uri imageUri;
    /**
     * Set by applyEdits and cleared by onResetMainImage. onFinishEditingClick writes a new file
     * only while it is true.
     */
    private boolean edited = false;
    /**
     * originalBitmap is the decoded input and is not reassigned after loadImage. currentBitmap
     * starts as that same object and is swapped for each baked result, so reverting just means
     * pointing it back at originalBitmap.
     */
    private Bitmap originalBitmap, currentBitmap;
    /**
     * Pictures/Screenshots on shared external storage, the same path that createOutputFile builds
     * for its directory check.
     */
    private String saveDirectory = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getPath() + "/Screenshots";

    /**
     * Holds the text last confirmed in the add-text dialog.
     */
    private String textInput = "";


    /**
     * Hides all five mode view groups. Every caller shown here then makes one group visible again.
     */
    private void hideMainViews() {
        viewMainImage.setVisibility(View.GONE);
        viewCropImage.setVisibility(View.GONE);
        viewScribbleImage.setVisibility(View.GONE);
        viewTextImage.setVisibility(View.GONE);
        viewStickersImage.setVisibility(View.GONE);
    }

    /**
     * Loads currentBitmap into the cropper each time crop mode opens, so a crop starts from the
     * latest baked edits rather than from the original.
     */
    private void showCropImage() {
        cropImageCanvas.setImageBitmap(currentBitmap);
    }

    /**
     * Sets fit-centre scaling, visible guidelines and a single-touch crop window. Called once from
     * onCreate.
     */
    private void initCropView() {
        cropImageCanvas = findViewById(R.id.cropImageCanvas);
        cropImageCanvas.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        cropImageCanvas.setGuidelines(CropImageView.Guidelines.ON);
        cropImageCanvas.setMultiTouchEnabled(false);
    }

    /**
     * Clears both flips and the fixed aspect ratio, so the next crop session starts unflipped and
     * unconstrained.
     */
    private void resetCropOptions() {
        cropImageCanvas.setFlippedVertically(false);
        cropImageCanvas.setFlippedHorizontally(false);
        cropImageCanvas.setFixedAspectRatio(false);
    }

    /**
     * Binds the scribble widgets and ties the two sliders to the drawing paint. Each slider's
     * starting position is derived from the canvas's current paint value, so the slider starts
     * where the brush already is.
     */
    private void initScribbleView() {
        scribbleColorIcon = findViewById(R.id.scribbleDefaultColor);
        scribbleHorizontalScroll = findViewById(R.id.scribbleHorizontalScrollView);
        scribbleVerticalScroll = findViewById(R.id.scribbleVerticalScrollView);
        scribbleCanvas = findViewById(R.id.scribbleImageCanvas);
        alphaSlider = findViewById(R.id.slider_alpha);
        thicknessSlider = findViewById(R.id.slider_thickness);

        // AlphaSlider
        alphaSlider.setOnSeekBarChangeListener(null);
        // Listeners are detached before setMax and setProgress. This keeps those calls from firing
        // an older listener and pushing a value back into the paint.
        thicknessSlider.setOnSeekBarChangeListener(null);
        alphaSlider.setMax(255);
        // Slider progress maps one to one onto paint alpha over 0 to 255. For example, progress
        // 128 sets alpha 128.
        int alphaPaintFactor = 1;
        alphaSlider.setProgress((scribbleCanvas.getPaintAlpha() + 0) / alphaPaintFactor);
        alphaSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(final SeekBar seek) {
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seek) {
            }

            @Override
            public void onProgressChanged(final SeekBar seek, final int progress,
                                          final boolean fromUser) {
                scribbleCanvas.setPaintAlpha(0 + progress * alphaPaintFactor);
            }
        });

        // ThicknessSlider
        thicknessSlider.setMax(32);
        // Brush width in pixels is 15 + 2 × progress. That gives 15 px at progress 0 and 79 px at
        // the maximum of 32, and a progress of 10 gives 35 px.
        int widthMinus = 15;
        int widthFactor = 2;
        // This inverts that mapping to get the starting position. A paint width of 25 gives (25 −
        // 15) / 2 = 5, and the int cast truncates, so 26 also lands on 5.
        int widthProgress = (int) ((scribbleCanvas.getPaintWidth() - widthMinus) / widthFactor);
        thicknessSlider.setProgress(widthProgress);
        thicknessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                scribbleCanvas.setPaintWidthPx(widthMinus + progress * widthFactor);
            }
        });
    }

    /**
     * Binds the text-mode views, sets the default text colour, and leaves the text sticker view
     * unlocked and unconstrained.
     */
    private void initTextView() {
        textVerticalScroll = findViewById(R.id.scrolview3);
        textHorizontalScroll = findViewById(R.id.scrolview4);
        textColor = ContextCompat.getColor(this, R.color.scribbleWhite);
        textCanvas = findViewById(R.id.textImageCanvas);
        textImagePlaceholder = findViewById(R.id.textImagePlaceholder);

        textCanvas.setLocked(false);
        textCanvas.setConstrained(false);
        // While a finger is on the text canvas, both enclosing scroll views are told not to
        // intercept, so a drag moves a sticker instead of scrolling. Returning false lets the
        // event carry on to the sticker view's own handling.
        textCanvas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                textVerticalScroll.requestDisallowInterceptTouchEvent(true);
                textHorizontalScroll.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

    }

    /**
     * Shows currentBitmap under the text canvas when text mode opens.
     */
    private void updateTextPlaceholder() {
        textImagePlaceholder.setImageBitmap(currentBitmap);
    }

    /**
     * Drops every text sticker, including any that has not been baked into currentBitmap.
     */
    private void resetTextCanvas() {
        textCanvas.removeAllStickers();
    }

    /**
     * Same setup as initTextView, applied to the sticker canvas and its two scroll views.
     */
    private void initStickerView() {
        stickerVerticalScroll = findViewById(R.id.scrolview1);
        stickerHorizontalScroll = findViewById(R.id.scrolview2);
        stickerCanvas = findViewById(R.id.stickerImageCanvas);
        stickerImagePlaceholder = findViewById(R.id.stickerImagePlaceholder);

        stickerCanvas.setLocked(false);
        stickerCanvas.setConstrained(false);
        // Same touch handling as the text canvas. Both scroll views stop intercepting so stickers
        // can be dragged, and false is returned so the sticker view still receives the event.
        stickerCanvas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stickerVerticalScroll.requestDisallowInterceptTouchEvent(true);
                stickerHorizontalScroll.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * Shows currentBitmap under the sticker canvas when sticker mode opens.
     */
    private void updateStickerPlaceholder() {
        stickerImagePlaceholder.setImageBitmap(currentBitmap);
    }

    /**
     * Drops every sticker not yet baked into currentBitmap.
     */
    private void resetStickerCanvas() {
        stickerCanvas.removeAllStickers();
    }


    /**
     * Builds the destination File for a save, or returns null when the Pictures/Screenshots
     * directory neither exists nor can be created. The file itself is not created here; opening
     * the FileOutputStream in saveEditedImage does that. The name is placed under
     * AppSettings.directoryPath, which is separate from the directory checked above.
     */
    private File createOutputFile() {
        File dir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/Screenshots");
        File file = null;

        if (dir.exists() || dir.mkdirs()) {

            String directoryPath = AppSettings.directoryPath;
            String fileName = "";
            String previousName = "";

            int imageFormat = AppSettings.imageFormat;
            String imageExtension;
            // An imageFormat of 1 selects .png and 2 selects .jpg. Any other value falls through
            // to .webp.
            if (imageFormat == 1) {
                imageExtension = ".png";
            } else if (imageFormat == 2) {
                imageExtension = ".jpg";
            } else {
                imageExtension = ".webp";
            }


            boolean useSeparator = AppSettings.useSeparator;
            String separator = "";
            if (useSeparator) {
                separator = "_";
            }

            // Default naming removes from the prefix every character that is neither a word
            // character nor whitespace, and turns spaces into underscores. It then appends the
            // optional separator, the current time in milliseconds and the extension. A prefix of
            // "My Shot!" with the separator on becomes My_Shot_ followed by the millisecond count
            // and .png.
            if (AppSettings.defaultFormat) {
                fileName = AppSettings.filePrefix.replaceAll("[^\\w\\s]", "").replaceAll(" ", "_") + separator + System.currentTimeMillis() + imageExtension;
                previousName = AppSettings.filePrefix.replaceAll("[^\\w\\s]", "").replaceAll(" ", "_") + separator + System.currentTimeMillis();
            } else {
                // Custom naming appends a random double in parentheses to the configured name,
                // such as Edit(0.42…).jpg. previousName keeps the bare name for the collision
                // fallback below.
                fileName = AppSettings.finalFileName + "(" + Math.random() + ")" + imageExtension;
                previousName = AppSettings.finalFileName;
            }

            String filePath = directoryPath + "/" + fileName;
            // If a file of that name is already present, the name is rebuilt from previousName
            // plus an underscore and a fresh millisecond timestamp. The rebuilt name is not
            // checked again.
            boolean fileAlreadyExists = new File(directoryPath + "/", fileName).exists();
            if (fileAlreadyExists) {
                Log.e(TAG, "File Exists");
                fileName = previousName + "_" + System.currentTimeMillis() + imageExtension;
                filePath = directoryPath + "/" + fileName;
            }
            file = new File(filePath);
        }
        return file;
    }

    /**
     * Maps imageQuality 3 to 100, 2 to 80 and anything else to 60. saveEditedImage uses it only
     * for WEBP and JPEG output.
     */
    private int getCompressQuality() {
        int factor;

        if (AppSettings.imageQuality == 3) {
            factor = 100;
        } else if (AppSettings.imageQuality == 2) {
            factor = 80;
        } else {
            factor = 60;
        }

        return factor;
    }

    /**
     * Broadcasts a media-scanner request for the saved path so the new file is indexed in the
     * device's media store.
     */
    private void scanMediaFile(String imagePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imagePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Decodes the file named by the imagePath string extra into originalBitmap and displays it,
     * with currentBitmap aliased to the same object. An IOException only prints the trace and
     * shows an error toast.
     */
    private void loadImage() {
        Bundle bundle = getIntent().getExtras();
        String realImagePath = bundle.getString("imagePath");
        // mainImageView is looked up here rather than with the other views, so loadImage must run
        // before anything that uses it.
        mainImageView = findViewById(R.id.mainImageCanvas);
        assert realImagePath != null;
        // A file URI lets the content resolver open the path like any other URI. It also becomes
        // the result passed to the finish screen when nothing is saved.
        imageUri = Uri.fromFile(new File(realImagePath));

        InputStream imageStream;
        try {
            imageStream = getContentResolver().openInputStream(imageUri);
            originalBitmap = BitmapFactory.decodeStream(imageStream);
            currentBitmap = originalBitmap;
            mainImageView.setImageBitmap(originalBitmap);
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.image_editing_error_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the five top bars. hideTopBars and the show methods depend on these fields being
     * assigned.
     */
    private void initTopBars() {
        mainTopBar = findViewById(R.id.mainTopBar);
        mainCropTopBar = findViewById(R.id.mainCropTopBar);
        mainScribbleTopBar = findViewById(R.id.mainScribbleTopBar);
        mainTextTopBar = findViewById(R.id.mainTextTopBar);
        mainStickersTopBar = findViewById(R.id.mainStickersTopBar);
    }
    /**
     * Looks up the five bottom bars used by hideBottomBars and the show methods.
     */
    private void initBottomBars() {
        mainBottomBar = findViewById(R.id.mainBottomBar);
        mainCropBottomBar = findViewById(R.id.mainCropBottomBar);
        mainScribbleBottomBar = findViewById(R.id.mainScribbleBottomBar);
        mainTextBottomBar = findViewById(R.id.mainTextBottomBar);
        mainStickersBottomBar = findViewById(R.id.mainStickersBottomBar);
    }
    /**
     * Looks up the five mode view groups. adjustCanvasLayout also reads viewMainImage's size.
     */
    private void initMainViews() {
        viewMainImage = findViewById(R.id.viewMainImage);
        viewCropImage = findViewById(R.id.viewCropImage);
        viewScribbleImage = findViewById(R.id.viewScribbleImage);
        viewTextImage = findViewById(R.id.viewTextImage);
        viewStickersImage = findViewById(R.id.viewStickersImage);

    }
    /**
     * Looks up every sub bar, including the help bar that the scribble, text and sticker modes
     * show.
     */
    private void initSubBars() {
        subHelpBar = findViewById(R.id.subHelpBar);
        subCropRatioBar = findViewById(R.id.subCropRatioBar);
        subMainBar = findViewById(R.id.subMainBar);
        subScribbleColorBar = findViewById(R.id.subScribbleColorBar);
        subScribbleBrushSizeBar = findViewById(R.id.subScribbleBrushSizeBar);
        subScribbleBrushOpacityBar = findViewById(R.id.subScribbleBrushOpacityBar);
        subTextColorBar = findViewById(R.id.subTextColorBar);
    }

    /**
     * Each show…Bars method makes one mode's bottom bar, top bar and view group visible, plus one
     * sub bar. The sticker, text and scribble modes show subHelpBar, while main and crop show
     * subMainBar. The method does not hide anything, so callers run the hide methods first.
     */
    private void showStickerBars() {
        mainStickersBottomBar.startAnimation(downAnimation);
        mainStickersBottomBar.setVisibility(View.VISIBLE);
        mainStickersTopBar.setVisibility(View.VISIBLE);
        viewStickersImage.setVisibility(View.VISIBLE);
        subHelpBar.setVisibility(View.VISIBLE);
    }

    private void showTextBars() {
        mainTextBottomBar.startAnimation(downAnimation);
        mainTextBottomBar.setVisibility(View.VISIBLE);
        mainTextTopBar.setVisibility(View.VISIBLE);
        viewTextImage.setVisibility(View.VISIBLE);
        subHelpBar.setVisibility(View.VISIBLE);
    }

    private void showScribbleBars() {
        mainScribbleBottomBar.startAnimation(downAnimation);
        mainScribbleBottomBar.setVisibility(View.VISIBLE);
        mainScribbleTopBar.setVisibility(View.VISIBLE);
        viewScribbleImage.setVisibility(View.VISIBLE);
        subHelpBar.setVisibility(View.VISIBLE);
    }

    private void showMainBars() {
        mainBottomBar.startAnimation(downAnimation);
        mainBottomBar.setVisibility(View.VISIBLE);
        mainTopBar.setVisibility(View.VISIBLE);
        viewMainImage.setVisibility(View.VISIBLE);
        subMainBar.setVisibility(View.VISIBLE);
    }

    private void showCropBars() {
        mainCropBottomBar.startAnimation(downAnimation);
        mainCropBottomBar.setVisibility(View.VISIBLE);
        mainCropTopBar.setVisibility(View.VISIBLE);
        viewCropImage.setVisibility(View.VISIBLE);
        subMainBar.setVisibility(View.VISIBLE);
    }

    /**
     * Writes currentBitmap to the file from createOutputFile. Returns true on success, and false
     * when no file could be built or writing threw. On success it also requests a media scan and
     * repoints imageUri at the new file, which onFinishEditingClick then passes on.
     */
    private boolean saveEditedImage() {
        File imageFile = createOutputFile();
        if (imageFile == null) {
            Log.d(TAG, "Error creating media file, check storage permissions: ");
        } else {
            FileOutputStream fos;

            try {
                fos = new FileOutputStream(imageFile);

                // An imageFormat of 3 encodes WEBP and 2 encodes JPEG, both at
                // getCompressQuality(). Every other value encodes PNG, which is lossless, so its
                // quality argument has no effect.
                if (AppSettings.imageFormat == 3) {
                    currentBitmap.compress(Bitmap.CompressFormat.WEBP, getCompressQuality(), fos);
                } else if (AppSettings.imageFormat == 2) {
                    currentBitmap.compress(Bitmap.CompressFormat.JPEG, getCompressQuality(), fos);
                } else {
                    currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }

                fos.close();
                scanMediaFile(imageFile.getPath());
                imageUri = Uri.fromFile(imageFile);
                return true;
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * Called after a mode's finish handler has replaced currentBitmap. It hides every bar and
     * view, shows the main mode, marks the image as edited and displays the new bitmap. Any
     * exception is only printed.
     */
    private void applyEdits() {
        try {
            hideMainViews();
            hideSubBars();
            hideTopBars();
            hideBottomBars();
            showMainBars();
            edited = true;
            mainImageView.setImageBitmap(currentBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares scribble mode by sizing the drawing canvas to currentBitmap and setting that bitmap
     * as its background. Bitmap dimensions are compared with viewMainImage's current width and
     * height. When the bitmap is too large along the deciding axis, currentBitmap itself is
     * replaced by a downscaled copy, so later edits and the saved file use the smaller image.
     */
    private void adjustCanvasLayout() {
        int ivWidth = currentBitmap.getWidth();
        int ivHeight = currentBitmap.getHeight();

        int canvasWidth = viewMainImage.getWidth();
        int canvasHeight = viewMainImage.getHeight();

        // Square image: an oversized one is shrunk to the container width, so 1500×1500 in a
        // 1080-wide container becomes 1080×1080. In both branches the canvas is sized to the
        // bitmap.
        if (ivWidth == ivHeight) { //Square Image
            scribbleVerticalScroll.setBackgroundColor(ContextCompat.getColor(this, R.color.imageEditorBg));
            scribbleHorizontalScroll.setBackgroundColor(ContextCompat.getColor(this, R.color.imageEditorBg));

            Log.i(TAG, "square Image");
            if (ivWidth > canvasWidth) {//Image is large then layout container
                Log.i(TAG, "Image is large then layout container");
                currentBitmap = scaleToFit(currentBitmap, canvasWidth);
                FrameLayout.LayoutParams fl =
                        new FrameLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight());
                scribbleCanvas.setLayoutParams(fl);
            }
            //Image is less then or equal to layout container
            else {
                Log.i(TAG, "Image is less  then  or equal to layout container");
                FrameLayout.LayoutParams fl =
                        new FrameLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight());
                scribbleCanvas.setLayoutParams(fl);
            }
        }
        //Large Width
        else if (ivWidth > ivHeight) {
            Log.i(TAG, "large width");
            // Landscape image: if it is taller than the container, it is scaled to the container
            // height less 60 px and the horizontal scroll view gets 60 px of bottom padding. If it
            // is only wider, its size is kept and it scrolls sideways. For example, 2000×1200 in a
            // 1080×1500 container is not taller, so it stays 2000×1200 and scrolls horizontally.
            if (ivHeight > canvasHeight) {
                currentBitmap = scaleToHeight(currentBitmap, canvasHeight - 60);
                FrameLayout.LayoutParams fl =
                        new FrameLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight());
                scribbleCanvas.setLayoutParams(fl);
                scribbleHorizontalScroll.setPadding(0, 0, 0, 60);
                scribbleHorizontalScroll.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                Log.i(TAG, "image height greater than view height");
            } else if (ivWidth > canvasWidth) {
                scribbleHorizontalScroll.setPadding(0, 0, 0, 60);
                scribbleHorizontalScroll.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                Log.i(TAG, "image width greater than view height");
            } else {
                Log.i(TAG, "image width less than view height");
                scribbleVerticalScroll.setBackgroundColor(ContextCompat.getColor(this, R.color.imageEditorBg));
                scribbleHorizontalScroll.setBackgroundColor(ContextCompat.getColor(this, R.color.imageEditorBg));
            }
        }
        //Large Height
        else {
            Log.i(TAG, "large height");
            // Portrait image: if it is wider than the container, it is scaled to the container
            // width less 60 px and the vertical scroll view gets 60 px of left padding. If it is
            // only taller, its size is kept and it scrolls vertically. A 1200×2400 image in a
            // 1080-wide container becomes 1020×2040.
            if (ivWidth > canvasWidth) {
                Log.i(TAG, "Image Resized");
                currentBitmap = scaleToWidth(currentBitmap, canvasWidth - 60);
                scribbleVerticalScroll.setPadding(60, 0, 0, 0);
                scribbleVerticalScroll.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                FrameLayout.LayoutParams fl =
                        new FrameLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight());
                scribbleCanvas.setLayoutParams(fl);
                Log.i(TAG, "image width greater than view width");
            } else if (ivHeight > canvasHeight) {
                scribbleVerticalScroll.setPadding(60, 0, 0, 0);
                scribbleVerticalScroll.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                Log.i(TAG, "image width greater than view height");
            } else {
                Log.i(TAG, "image height less than view height");
                scribbleVerticalScroll.setBackgroundColor(ContextCompat.getColor(this, R.color.imageEditorBg));
                scribbleHorizontalScroll.setBackgroundColor(ContextCompat.getColor(this, R.color.imageEditorBg));
            }
        }

        // The bitmap is set as the canvas background, so the user's strokes are drawn over it.
        scribbleCanvas.setBackground(new BitmapDrawable(getResources(), currentBitmap));
    }

    /**
     * Hides every bottom bar. The caller then shows the one belonging to the next mode.
     */
    private void hideBottomBars() {
        mainBottomBar.setVisibility(View.GONE);
        mainCropBottomBar.setVisibility(View.GONE);
        mainScribbleBottomBar.setVisibility(View.GONE);
        mainTextBottomBar.setVisibility(View.GONE);
        mainStickersBottomBar.setVisibility(View.GONE);
    }

    /**
     * Hides every top bar. The caller then shows the one belonging to the next mode.
     */
    private void hideTopBars() {
        mainTopBar.setVisibility(View.GONE);
        mainCropTopBar.setVisibility(View.GONE);
        mainScribbleTopBar.setVisibility(View.GONE);
        mainTextTopBar.setVisibility(View.GONE);
        mainStickersTopBar.setVisibility(View.GONE);
    }

    /**
     * Hides every sub bar, including the help bar. The showSub handlers rely on this so that only
     * one sub bar is visible at a time.
     */
    private void hideSubBars() {
        subMainBar.setVisibility(View.GONE);
        subCropRatioBar.setVisibility(View.GONE);
        subScribbleColorBar.setVisibility(View.GONE);
        subScribbleBrushSizeBar.setVisibility(View.GONE);
        subScribbleBrushOpacityBar.setVisibility(View.GONE);
        subTextColorBar.setVisibility(View.GONE);
        subHelpBar.setVisibility(View.GONE);
    }

    /**
     * Scales the bitmap so its longer side equals size while the shorter side keeps the aspect
     * ratio; a square bitmap becomes size×size. For example, 1200×800 with size 600 gives 600×400.
     * The ratio is computed in float and truncated to int. Filtering is off, so pixels are sampled
     * without smoothing.
     */
    public Bitmap scaleToFit(Bitmap img, int size) {

        int width = -1, height = -1;

        int originalHeight = img.getHeight();
        int originalWidth = img.getWidth();

        if (originalHeight > originalWidth) {
            Log.i(TAG, "originalHeight > originalWidth");
            height = size;
            width = (int) ((float) originalWidth / originalHeight * size);
        } else if (originalWidth > originalHeight) {
            Log.i(TAG, "originalWidth > originalHeight");
            width = size;
            height = (int) ((float) originalHeight / originalWidth * size);
        } else if (originalHeight == originalWidth) {
            Log.i(TAG, "originalHeight == originalWidth");
            height = size;
            width = size;
        }

        img = Bitmap.createScaledBitmap(img, width, height, false);
        return img;
    }

    /**
     * Scales to the given height and a proportional width, computed in float and truncated. For
     * example, 1920×1080 with size 940 gives 1671×940.
     */
    public Bitmap scaleToHeight(Bitmap img, int size) {

        int originalHeight = img.getHeight();
        int originalWidth = img.getWidth();

        Log.i(TAG, "originalWidth > originalHeight");
        img = Bitmap.createScaledBitmap(img, (int) ((float) originalWidth / originalHeight * size), size, false);
        return img;
    }

    /**
     * Leaves the editor through the superclass back handling. Nothing is saved.
     */
    public void backToGallery(View view) {
        super.onBackPressed();
    }

    /**
     * Scales to the given width and a proportional height. For example, 1000×2000 with size 500
     * gives 500×1000.
     */
    public Bitmap scaleToWidth(Bitmap img, int size) {


        int width, height;

        int originalHeight = img.getHeight();
        int originalWidth = img.getWidth();

        Log.i(TAG, "originalHeight > originalWidth");
        width = size;
        height = (int) ((float) originalHeight / originalWidth * size);

        img = Bitmap.createScaledBitmap(img, width, height, false);
        return img;
    }


    /**
     * Clears all strokes along with the undo and redo history, then resets both the paint and the
     * colour icon to scribbleWhite.
     */
    public void resetScribble() {
        scribbleCanvas.clearDrawAndHistory();
        scribbleCanvas.setPaintColor(ContextCompat.getColor(this, R.color.scribbleWhite));
        scribbleColorIcon.setColorFilter(ContextCompat.getColor(this, R.color.scribbleWhite));
    }

    /**
     * Adds a sticker chosen by the tapped view's tag. Each known tag maps to one drawable
     * resource, and an unknown tag adds nothing. A view with no tag makes the string switch throw
     * a NullPointerException.
     */
    public void loadSticker(View view) {
        Drawable stickerIcon;
        String stickerName = (String) view.getTag();
        switch (stickerName) {
            case "BANG":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_bang);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "WOW":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_wow);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "BIG_SALE":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_big_sale);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "BOOM":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_boom);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "CAKE":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_cake);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "COOL":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_cool);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "OH":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_oh);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "THANK_YOU":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_thank_you);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "BAZINGA":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_bazinga);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "WHAM":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_wham);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "EAT_ME":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_funny_burger);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "LIKE":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_like);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "INSTA_LIKE":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_insta_like);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "KISS":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_kiss);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "EYE_1":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_eye1);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "EYE_2":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_eye2);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "EYE_3":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_eye3);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "STAR":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_star);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
                break;
            case "TOP_SECRET":
                stickerIcon = ContextCompat.getDrawable(this, R.drawable.sticker_top_secret);
                stickerCanvas.addSticker(new DrawableSticker(stickerIcon));
        }
    }


    /**
     * Reports a screen view to the analytics tracker held by the application object. It then looks
     * up the bars and view groups before loadImage and the mode initialisers, because those
     * methods and every click handler read the fields assigned here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editing);

        Calligraphy application = (Calligraphy) getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName(getClass().getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        downAnimation = AnimationUtils.loadAnimation(this, R.anim.animate_down);

        initTopBars();
        initBottomBars();
        initSubBars();
        initMainViews();
        loadImage();
        initCropView();
        initScribbleView();
        initTextView();
        initStickerView();
    }

    /**
     * Bakes the crop: the cropper's getCroppedImage result becomes currentBitmap and is also shown
     * in the cropper. A null result falls back to originalBitmap, which discards earlier baked
     * edits as well.
     */
    public void onFinishCroppedImage(View view) {
        try {
            Bitmap croppedImage = cropImageCanvas.getCroppedImage();
            if (croppedImage != null) {
                cropImageCanvas.setImageBitmap(croppedImage);
                currentBitmap = croppedImage;
            } else {
                currentBitmap = originalBitmap;
            }
            applyEdits();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves only when an edit was applied; otherwise imageUri still points at the loaded file. All
     * editing canvases and crop options are reset. The finish screen is then started with imageUri
     * stored as a Uri under imagePath, plus a fixed marker under secureCode.
     */
    public void onFinishEditingClick(View view) {
        if (edited) {
            saveEditedImage();
        }
        resetScribble();
        resetStickerCanvas();
        resetTextCanvas();
        resetCropOptions();

        Intent goToMain = new Intent(getApplicationContext(), EditingFinishActivity.class);
        goToMain.putExtra("imagePath", imageUri);
        goToMain.putExtra("secureCode", "SS_EDITED_IMAGE");
        startActivity(goToMain);
    }

    /**
     * Capturing the drawing is asynchronous. getDrawScreenshot reports back through the listener,
     * and only then is currentBitmap replaced and the main mode restored. If capture fails, a
     * toast is shown and the screen stays in scribble mode.
     */
    public void onFinishScribbledImage(View view) {

        scribbleCanvas.getDrawScreenshot(new FreeDrawView.DrawCreatorListener() {
            @Override
            public void onDrawCreationError() {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.image_editing_error_scribble_save),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDrawCreated(Bitmap bitmap) {
                try {

                    // A non-null capture becomes currentBitmap and clears the strokes. A null
                    // capture reverts to originalBitmap, dropping earlier baked edits and leaving
                    // the strokes in place.
                    if (bitmap != null) {
                        cropImageCanvas.setImageBitmap(bitmap);
                        currentBitmap = bitmap;
                        resetScribble();
                    } else {
                        currentBitmap = originalBitmap;
                    }
                    applyEdits();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * createBitmap renders the sticker view into the new currentBitmap. The stickers are then
     * cleared so they are not left on the canvas over the updated placeholder when sticker mode
     * reopens.
     */
    public void onFinishStickerImage(View view) {
        currentBitmap = stickerCanvas.createBitmap();
        resetStickerCanvas();
        applyEdits();
    }

    /**
     * Same baking step as for stickers, applied to the text canvas.
     */
    public void onFinishTextImage(View view) {
        currentBitmap = textCanvas.createBitmap();
        resetTextCanvas();
        applyEdits();
    }

    public void onFlipHorizontally(View view) {
        cropImageCanvas.flipImageHorizontally();
    }

    public void onFlipVertically(View view) {
        cropImageCanvas.flipImageVertically();
    }

    /**
     * Switches mode by the tapped view's tag. Everything is hidden first. CROP, SCRIBBLE, TEXT or
     * STICKERS then shows that mode and loads currentBitmap into its view, and any other tag shows
     * the main mode.
     */
    public void onMainBottomBarClick(View view) {
        String whichBottomBar = (String) view.getTag();

        hideBottomBars();
        hideTopBars();
        hideMainViews();
        hideSubBars();

        switch (whichBottomBar) {
            case "CROP":
                showCropBars();
                showCropImage();
                break;
            case "SCRIBBLE":
                showScribbleBars();
                adjustCanvasLayout();
                break;
            case "TEXT":
                showTextBars();
                updateTextPlaceholder();
                break;
            case "STICKERS":
                showStickerBars();
                updateStickerPlaceholder();
                break;
            default:
                showMainBars();
                break;
        }

    }

    /**
     * Returns to the main mode without baking anything. currentBitmap is unchanged, and any
     * strokes or stickers left on the mode canvases remain there for the next visit.
     */
    public void onMainTopBarBackClick(View view) {
        hideSubBars();
        subMainBar.setVisibility(View.VISIBLE);
        hideBottomBars();
        mainBottomBar.startAnimation(downAnimation);
        mainBottomBar.setVisibility(View.VISIBLE);
        hideTopBars();
        mainTopBar.setVisibility(View.VISIBLE);
        hideMainViews();
        viewMainImage.setVisibility(View.VISIBLE);
    }

    /**
     * Discards every baked edit by pointing currentBitmap back at originalBitmap and clearing
     * edited, so finishing will not save. It also clears the crop options and all three canvases.
     */
    public void onResetMainImage(View view) {
        currentBitmap = originalBitmap;
        mainImageView.setImageBitmap(originalBitmap);
        edited = false;
        resetCropOptions();
        resetScribble();
        resetTextCanvas();
        resetStickerCanvas();
    }

    /**
     * Clears unbaked stickers only. currentBitmap keeps anything already baked.
     */
    public void onResetStickerImage(View view) {
        resetStickerCanvas();
    }

    /**
     * Clears unbaked text stickers only. currentBitmap keeps anything already baked.
     */
    public void onResetTextImage(View view) {
        resetTextCanvas();
    }

    public void onRotateLeft(View view) {
        cropImageCanvas.a(-1);
    }

    public void onRotateRight(View view) {
        cropImageCanvas.a(1);
    }

    /**
     * Sets the brush colour from the tapped view's tag and tints the colour icon to match. An
     * unrecognised tag falls back to scribbleWhite.
     */
    public void onScribbleColorSelect(View view) {
        String scribbleColor = (String) view.getTag();
        switch (scribbleColor) {
            case "WHITE":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleWhite));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleWhite));
                break;
            case "BLACK":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleBlack));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleBlack));
                break;
            case "RED":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleRed));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleRed));
                break;
            case "PINK":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribblePink));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribblePink));
                break;
            case "PURPLE":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribblePurple));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribblePurple));
                break;
            case "DPURPLE":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleDeepPurple));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleDeepPurple));
                break;
            case "INDIGO":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleIndigo));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleIndigo));
                break;
            case "BLUE":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleBlue));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleBlue));
                break;
            case "CYAN":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleCyan));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleCyan));
                break;
            case "TEAL":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleTeal));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleTeal));
                break;
            case "GREEN":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleGreen));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleGreen));
                break;
            case "LGREEN":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleLightGreen));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleLightGreen));
                break;
            case "LIME":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleLime));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleLime));
                break;
            case "YELLOW":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleYellow));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleYellow));
                break;
            case "AMBER":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleAmber));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleAmber));
                break;
            case "ORANGE":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleOrange));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleOrange));
                break;
            case "DORANGE":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleDeepOrange));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleDeepOrange));
                break;
            case "BROWN":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleBrown));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleBrown));
                break;
            case "GREY":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleGrey));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleGrey));
                break;
            case "BGREY":
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleBlueGrey));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleBlueGrey));
                break;
            default:
                scribbleCanvas.setPaintColor(ContextCompat.getColor(getApplicationContext(), R.color.scribbleWhite));
                scribbleColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleWhite));
        }
    }

    /**
     * Redo and undo go through the drawing view's own history, which resetScribble clears.
     */
    public void onScribbleRedo(View view) {
        scribbleCanvas.redoLast();
    }

    public void onScribbleResetClick(View view) {
        resetScribble();
    }

    public void onScribbleUndo(View view) {
        scribbleCanvas.undoLast();
    }

    /**
     * Opens a single-line text dialog. Confirming adds a TextSticker with the entered text in the
     * current textColor, sized by resizeText. An empty entry still adds a sticker, while cancel
     * adds nothing.
     */
    public void onTextAdd(View view) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        dialogBuilder.setTitle(getString(R.string.text_dialog_title));
        final EditText textField = new EditText(this);
        textField.setInputType(InputType.TYPE_CLASS_TEXT);
        textField.setTextColor(ContextCompat.getColor(this, R.color.scribbleWhite));
        dialogBuilder.setView(textField);
        dialogBuilder.setPositiveButton(getString(R.string.text_dialog_add), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                textInput = textField.getText().toString();
                TextSticker textSticker = new TextSticker(getApplicationContext());
                textSticker.setText(textInput);
                textSticker.setTextColor(textColor);
                textSticker.resizeText();
                textCanvas.addSticker(textSticker);
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Uses the same tag-to-colour mapping as onScribbleColorSelect, but sets textColor for future
     * text stickers and tints textColorIcon. textColorIcon is assigned only in
     * showSubTextColorBar, so that method must have run before this handler.
     */
    public void onTextColorSelect(View view) {
        String textColorTag = (String) view.getTag();
        switch (textColorTag) {
            case "WHITE":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleWhite);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleWhite));
                break;
            case "BLACK":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleBlack);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleBlack));
                break;
            case "RED":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleRed);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleRed));
                break;
            case "PINK":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribblePink);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribblePink));
                break;
            case "PURPLE":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribblePurple);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribblePurple));
                break;
            case "DPURPLE":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleDeepPurple);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleDeepPurple));
                break;
            case "INDIGO":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleIndigo);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleIndigo));
                break;
            case "BLUE":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleBlue);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleBlue));
                break;
            case "CYAN":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleCyan);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleCyan));
                break;
            case "TEAL":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleTeal);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleTeal));
                break;
            case "GREEN":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleGreen);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleGreen));
                break;
            case "LGREEN":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleLightGreen);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleLightGreen));
                break;
            case "LIME":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleLime);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleLime));
                break;
            case "YELLOW":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleYellow);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleYellow));
                break;
            case "AMBER":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleAmber);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleAmber));
                break;
            case "ORANGE":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleOrange);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleOrange));
                break;
            case "DORANGE":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleDeepOrange);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleDeepOrange));
                break;
            case "BROWN":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleBrown);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleBrown));
                break;
            case "GREY":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleGrey);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleGrey));
                break;
            case "BGREY":
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleBlueGrey);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleBlueGrey));
                break;
            default:
                textColor = ContextCompat.getColor(getApplicationContext(), R.color.scribbleWhite);
                textColorIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.scribbleWhite));
        }
    }

    /**
     * Each fixed-ratio handler passes width then height to the cropper's setAspectRatio; here 16
     * by 9 makes a landscape window.
     */
    public void ratio16by9(View view) {
        cropImageCanvas.setAspectRatio(16, 9);
    }

    public void ratio1by1(View view) {
        cropImageCanvas.setAspectRatio(1, 1);
    }

    public void ratio3by4(View view) {
        cropImageCanvas.setAspectRatio(3, 4);
    }

    public void ratio4by3(View view) {
        cropImageCanvas.setAspectRatio(4, 3);
    }

    /**
     * Width 9 and height 16 give a portrait crop window, the reverse of ratio16by9.
     */
    public void ratio9by16(View view) {
        cropImageCanvas.setAspectRatio(9, 16);
    }

    /**
     * Clears the ratio and unfixes it, so the crop window can take any shape again.
     */
    public void ratioCustom(View view) {
        cropImageCanvas.clearAspectRatio();
        cropImageCanvas.setFixedAspectRatio(false);
    }

    /**
     * Each showSub handler hides all sub bars first and then animates one in, so opening a bar
     * closes the help bar and any other option bar.
     */
    public void showSubCropRatioBar(View view) {
        hideSubBars();
        subCropRatioBar.startAnimation(downAnimation);
        subCropRatioBar.setVisibility(View.VISIBLE);
    }

    public void showSubScribbleBrushOpacityBar(View view) {
        hideSubBars();
        subScribbleBrushOpacityBar.startAnimation(downAnimation);
        subScribbleBrushOpacityBar.setVisibility(View.VISIBLE);
    }

    public void showSubScribbleBrushSizeBar(View view) {
        hideSubBars();
        subScribbleBrushSizeBar.startAnimation(downAnimation);
        subScribbleBrushSizeBar.setVisibility(View.VISIBLE);
    }

    public void showSubScribbleColorBar(View view) {
        hideSubBars();
        subScribbleColorBar.startAnimation(downAnimation);
        subScribbleColorBar.setVisibility(View.VISIBLE);
    }

    public void showSubTextColorBar(View view) {
        hideSubBars();
        // textColorIcon is looked up each time the colour bar opens, because onTextColorSelect
        // tints it and has no other place where it is assigned.
        textColorIcon = findViewById(R.id.textDefaultColor);
        subTextColorBar.startAnimation(downAnimation);
        subTextColorBar.setVisibility(View.VISIBLE);
    }
}
