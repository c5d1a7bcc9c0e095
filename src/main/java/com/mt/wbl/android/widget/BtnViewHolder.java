package com.mt.wbl.android.widget;

import android.view.View;

import com.mt.wbl.android.R;

/**
 * MiAdapter's views of the button card.
 */
class BtnViewHolder {
    final View button;

    BtnViewHolder(View view) {
        button = view.findViewById(R.id.mi_button);
    }
}
