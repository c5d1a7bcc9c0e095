/*
 * Copies the hour wheel's selection into the activity and refreshes its date and time labels after
 * every change.
 */
package com.mt.wbl.android.activity;

import com.mt.wbl.android.widget.WheelView.OnWheelChangedListener;
import com.mt.wbl.android.widget.WheelView.WheelView;

class HourWheelViewChangingListener implements OnWheelChangedListener {
        final ChooseDateActivity activity;
        HourWheelViewChangingListener(ChooseDateActivity activity) {
            this.activity = activity;

        }

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // The hour adapter runs from 0 to 23, so the index is the hour itself.
            activity.hour = newValue;
            activity.refreshDate();

        }
    }
