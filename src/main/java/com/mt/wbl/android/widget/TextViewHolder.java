/*
 * Finds a text row's TextView and avatar ImageView once by id and keeps them in final fields for
 * binding.
 */
package com.mt.wbl.android.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mt.wbl.android.R;

/**
 * MiAdapter's views of the text rows.
 */
class TextViewHolder {
    final TextView textView;
    final ImageView avatar;

    TextViewHolder(View view) {
        textView = (TextView) view.findViewById(R.id.mi_text);
        avatar = (ImageView) view.findViewById(R.id.mi_avatar);
    }
}
