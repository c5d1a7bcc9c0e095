/*
 * Finds the SMS card's recipient and content TextViews once by id and keeps them in final fields
 * for later binding.
 */
package com.mt.wbl.android.widget;

import android.view.View;
import android.widget.TextView;

import com.mt.wbl.android.R;

/**
 * MiAdapter's views of the SMS card.
 */
class SmsViewHolder {
    final TextView recipientView;
    final TextView contentView;

    SmsViewHolder(View view) {
        recipientView = (TextView) view.findViewById(R.id.mi_recipient);
        contentView = (TextView) view.findViewById(R.id.mi_content);
    }
}
