/*
 * Finds the schedule card's title and time TextViews once by id and keeps them in final fields for
 * later binding.
 */
package com.mt.wbl.android.widget;

import android.view.View;
import android.widget.TextView;

import com.mt.wbl.android.R;

/**
 * MiAdapter's views of the schedule card.
 */
class ScheduleViewHolder {
    final TextView titleView;
    final TextView timeView;

    ScheduleViewHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.mi_title);
        timeView = (TextView) view.findViewById(R.id.mi_time);
    }
}
