/*
 * Finds the web card's title, thumbnail, intro text and container once by id and keeps them in
 * final fields for binding.
 */
package com.mt.wbl.android.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mt.wbl.android.R;

/**
 * MiAdapter's views of the web card.
 */
class WebViewHolder {
    final TextView title;
    final ImageView thumbnail;
    final TextView intro;
    final View container;

    WebViewHolder(View view) {
        title = (TextView) view.findViewById(R.id.mi_title);
        thumbnail = (ImageView) view.findViewById(R.id.mi_thumbnail);
        intro = (TextView) view.findViewById(R.id.mi_intro);
        container = view.findViewById(R.id.mi_container);
    }
}
