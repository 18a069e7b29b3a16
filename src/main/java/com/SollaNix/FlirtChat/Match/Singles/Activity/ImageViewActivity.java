/*
 * Shows one image full screen from the URL in the "imageView" extra and lets the user share it.
 * Glide loads the URL with full disk caching and falls back to noprofileimages on error. Sharing
 * reads back the bitmap the ImageView currently displays rather than the URL. It writes that
 * bitmap as a PNG under an app-named folder in external storage and offers the file through a
 * chooser. Any failure dismisses the progress dialog and shows a Snackbar. The activity also calls
 * GoogleAds.interstitialAds(1) when created.
 */
package com.SollaNix.FlirtChat.Match.Singles.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.SollaNix.FlirtChat.Match.Singles.R;
import com.admodule.caller.GoogleAds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewActivity extends AppCompatActivity {
    ImageView chatImageView, back_click, share_click;
    String imageUrl = "", error = "e r r o r";
    private ProgressDialog putDataProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_image_view);

        // On KitKat and later, FLAG_LAYOUT_NO_LIMITS lets the window extend beneath the system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        chatImageView = findViewById(R.id.chatImageView);
        back_click = findViewById(R.id.back_click);
        share_click = findViewById(R.id.share_click);

        imageUrl = getIntent().getStringExtra("imageView");

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.noprofileimages);
        Glide
                .with(ImageViewActivity.this)
                .load(imageUrl)
                .apply(options)
                .into(chatImageView);

        back_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        putDataProgress = new ProgressDialog(this);
        putDataProgress.setMessage("Please wait!");
        putDataProgress.setCancelable(false);
        share_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is written on the UI thread inside this click. The dialog is
                // dismissed on every path before the chooser or the Snackbar appears.
                putDataProgress.show();
                try {
                    Uri bmpUri = getLocalBitmapUri(chatImageView);
                    // A null Uri means the shown drawable was not a BitmapDrawable or writing the
                    // file failed.
                    if (bmpUri != null) {
                        // Construct a ShareIntent with link to image
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                        shareIntent.setType("image/*");
                        // Launch sharing dialog for image
                        putDataProgress.dismiss();
                        startActivity(Intent.createChooser(shareIntent, "Share Via"));
                    } else {
                        // ...sharing failed, handle error
                        putDataProgress.dismiss();
                        Snackbar.make(back_click, "Sharing Fail,Please Try Again !", Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    putDataProgress.dismiss();
                    Snackbar.make(back_click, "Sharing Fail,Please Try Again !", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        GoogleAds.interstitialAds(1);

    }

    /**
     * Returns a file Uri for a PNG copy of the view's current bitmap, or null. Only a
     * BitmapDrawable is copied; any other drawable returns null without touching storage.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {

        Uri bmpUri = null;
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) imageView.getDrawable();
            Bitmap bmp = bmpDrawable.getBitmap();

            // Store image to default external storage directory
            try {
                // The target folder is "<external storage root>/<app_name>/Share Image/". The
                // result of mkdirs is not checked. If the folder is missing, opening the stream
                // throws an IOException and the method returns null.
                File file = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/Share Image/");

                if (!file.exists()) {
                    file.mkdirs();
                }

                // The millisecond timestamp in the name gives each share its own file rather than
                // overwriting the last one.
                file = new File(file.toString() + "/Secret_" + System.currentTimeMillis() + ".png");
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so Bitmap.compress ignores the quality value of 90 for this
                // format.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();

                bmpUri = Uri.fromFile(file);
                Log.e("filepath", bmpUri.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmpUri;
    }

}
