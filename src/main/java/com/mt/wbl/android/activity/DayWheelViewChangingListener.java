/*
 * Keeps the activity's day in step with the day wheel and refreshes its labels on each change.
 */
package com.mt.wbl.android.activity;

import com.mt.wbl.android.widget.WheelView.OnWheelChangedListener;
import com.mt.wbl.android.widget.WheelView.WheelView;

class DayWheelViewChangingListener implements OnWheelChangedListener {

        final ChooseDateActivity activity;

        DayWheelViewChangingListener(ChooseDateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Wheel items are zero-based and days start at 1, so item 0 is day 1.
            activity.day = newValue + 1;
            activity.refreshDate();
        }
    }
