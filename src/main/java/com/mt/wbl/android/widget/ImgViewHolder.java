/*
 * Holds the six child views of one image row, looked up once by id so a reused row can be rebound
 * without searching the view tree again. findViewById returns null for an id the row lacks, so
 * that field is then null.
 */
package com.mt.wbl.android.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mt.wbl.android.R;

/**
 * MiAdapter's views of the sent image row.
 */
class ImgViewHolder {
    final ImageView imageView;
    final ImageView thumbView;
    final ImageView avatar;
    final View progressBar;
    final TextView progressText;
    final View retryButton;

    ImgViewHolder(View view) {
        imageView = (ImageView) view.findViewById(R.id.mi_image);
        thumbView = (ImageView) view.findViewById(R.id.mi_thumb);
        avatar = (ImageView) view.findViewById(R.id.mi_avatar);
        progressBar = view.findViewById(R.id.mi_progress);
        progressText = (TextView) view.findViewById(R.id.mi_progress_text);
        retryButton = view.findViewById(R.id.mi_retry);
    }
}
