/*
 * Holds the address text view of one row, found once by id so a reused row can be rebound.
 */
package com.mt.wbl.android.widget;

import android.view.View;
import android.widget.TextView;

import com.mt.wbl.android.R;

/**
 * MiAdapter's views of the navigation card.
 */
class LocationViewHolder {
    final TextView addressView;

    LocationViewHolder(View view) {
        addressView = (TextView) view.findViewById(R.id.mi_address);
    }
}
