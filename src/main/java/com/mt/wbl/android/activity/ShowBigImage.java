/*
 * Shows one image full screen. A "uri" extra wins over "remotepath". Local files are decoded here
 * with downsampling, and everything else goes to Picasso. A tap on the image or the main layout
 * closes the screen, and with neither extra it shows 图片不存在 and closes.
 */
package com.mt.wbl.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.mt.wbl.android.R;
import com.mt.wbl.android.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Full-screen chat image. Extra "uri" (a file Uri) for a local image, or "remotepath" (a local
 * file path or an http(s) URL). A tap closes the screen.
 */
public class ShowBigImage extends BaseActivity implements View.OnClickListener {

    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_image);
        imageView = (ImageView) findViewById(R.id.iv_show_big_image);
        imageView.setOnClickListener(this);
        findViewById(R.id.mainlayout).setOnClickListener(this);

        Uri uri = getIntent().getParcelableExtra("uri");
        String remotePath = getIntent().getStringExtra("remotepath");
        if (uri != null) {
            // A Uri with no scheme is treated as a plain file path. Any other scheme, such as
            // content or http, is left to Picasso.
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                showLocal(uri.getPath());
            } else {
                Picasso.with(this).load(uri).into(imageView);
            }
        } else if (remotePath != null && remotePath.length() > 0) {
            if (remotePath.startsWith("http://") || remotePath.startsWith("https://")) {
                Picasso.with(this).load(remotePath).into(imageView);
            } else {
                showLocal(remotePath);
            }
        } else {
            ToastUtil.showToastCompat(this, "图片不存在");
            finish();
        }
    }

    /**
     * Decodes a local file scaled down to about the screen size.
     */
    private void showLocal(String path) {
        // A missing file only shows the toast. Unlike a missing extra, the screen stays open with
        // an empty image.
        if (path == null || !new File(path).exists()) {
            ToastUtil.showToastCompat(this, "图片不存在");
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int sample = 1;
        // Doubles the sample size while half the current scaled size still reaches the screen size
        // in either dimension. E.g. a 4000x3000 image on a 1080x1920 screen: at 1, 2000 >= 1080,
        // so it becomes 2. At 2, both 1000 and 750 are below the screen size, so the image decodes
        // at 2000x1500.
        while (options.outWidth / (sample * 2) >= metrics.widthPixels
                || options.outHeight / (sample * 2) >= metrics.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
