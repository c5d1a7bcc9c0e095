/*
 * Finds the sent voice row's image, avatar, duration text, progress view and retry view once by id
 * and keeps them in final fields.
 */
package com.mt.wbl.android.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mt.wbl.android.R;

/**
 * MiAdapter's views of the sent voice row.
 */
class VoiceViewHolder {
    final ImageView imageView;
    final ImageView avatar;
    final TextView durationView;
    final View progressBar;
    final View retryButton;

    VoiceViewHolder(View view) {
        imageView = (ImageView) view.findViewById(R.id.mi_image);
        avatar = (ImageView) view.findViewById(R.id.mi_avatar);
        durationView = (TextView) view.findViewById(R.id.mi_duration);
        progressBar = view.findViewById(R.id.mi_progress);
        retryButton = view.findViewById(R.id.mi_retry);
    }
}
