/*
 * Shows a finished screenshot passed in the launch extras and wires three buttons: gallery returns
 * to MainActivity, share sends the image through a chooser, and credits rotates its target.
 * onCreate sets up the credits button before reading the extras, so a missing or unexpected bundle
 * only leaves the image and the share button unset. The rotation lives in the static creditsStep,
 * so each new instance in the same process shows the next target.
 */
package com.weldanor.screenshotpro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class EditingFinishActivity extends BaseActivity
{
    private ImageView finishedImageView;
    private ImageView shareButton;
    private ImageView creditsButton;
    private ImageView galleryButton;

    /**
     * Read and advanced by cycleCreditsButton: 1 shows the rating link and sets 2, 2 shows the
     * second profile link and sets 3, and any other value shows the third profile link and resets
     * to 1. For example, three openings in a row show rating, second and third, and the fourth
     * starts over.
     */
    public static int creditsStep  = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editing_finish);

        finishedImageView   = findViewById(R.id.finishedImageView);
        shareButton         = findViewById(R.id.btnShare);
        creditsButton       = findViewById(R.id.btnCredits);
        galleryButton       = findViewById(R.id.btnGallery);


        galleryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts MainActivity without finishing this screen, so this screen stays on the
                // back stack.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            }
        });

        cycleCreditsButton();

        try {
            Intent intent       = getIntent();
            Bundle bundle       = intent.getExtras();
            // With no extras, bundle is null and this throws NullPointerException, which the catch
            // below logs.
            String secureCode   = bundle.getString("secureCode");

            // The assert only runs with assertions enabled; otherwise a null code throws at equals
            // and lands in the same catch.
            assert secureCode != null;
            if(secureCode.equals("SS_EDITED_IMAGE")) {

                // imagePath is final because the share listener below captures it.
                final Uri imagePath = bundle.getParcelable("imagePath");
                finishedImageView.setImageURI(imagePath);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // The content Uri goes in EXTRA_STREAM with the image wildcard type, so
                        // any app that receives images can be offered.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
                        shareIntent.setType("image/*");
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.text_share_image)));
                    }
                });
            }
        }
        catch(Exception e) {

            Log.d("SS_FE", e.getMessage());
        }
    }

    private void cycleCreditsButton()
    {
        if(creditsStep == 1) {
            creditsStep = 2;
            creditsButton.setBackgroundResource(R.drawable.ic_button_rate_us);
            creditsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.weldanor.screenshotpro"));
                        startActivity(intent);
                    } catch (Exception e) {
                        // Reached when no app handles the market scheme; the web store page opens
                        // instead, with a custom transition.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.weldanor.screenshotpro")));
                        overridePendingTransition(R.anim.push_in, R.anim.push_out);
                    }
                }
            });
        }
        else if(creditsStep == 2) {
            creditsStep = 3;
            creditsButton.setBackgroundResource(R.drawable.ic_button_insta);
            creditsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Uri uri     = Uri.parse("http://instagram.com/_u/" + "sample_profile");
                    Intent like = new Intent(Intent.ACTION_VIEW, uri);

                    // Pinning the package makes startActivity throw ActivityNotFoundException when
                    // that app is absent, which falls back to the plain web profile.
                    like.setPackage("com.instagram.android");

                    try {
                        startActivity(like);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + "sample_profile")));
                    }
                }
            });
        }
        else {
            creditsStep = 1;
            creditsButton.setBackgroundResource(R.drawable.ic_button_facebook);
            creditsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Uri uri = Uri.parse("https://www.facebook.com/SampleProfile/");

                    try {
                        // Throws NameNotFoundException when the app is not installed; in that
                        // case, or if the app is disabled, uri stays the web address.
                        ApplicationInfo app = getPackageManager().getApplicationInfo("com.facebook.katana", 0);

                        if (app.enabled) {
                            uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/SampleProfile/");
                        }
                    }
                    catch (PackageManager.NameNotFoundException ignore) { }

                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            });
        }
    }
}
