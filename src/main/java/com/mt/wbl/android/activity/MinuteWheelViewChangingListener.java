/*
 * Turns the minute wheel's selection into minutes on the activity and refreshes its labels after
 * every change.
 */
package com.mt.wbl.android.activity;

import com.mt.wbl.android.widget.WheelView.OnWheelChangedListener;
import com.mt.wbl.android.widget.WheelView.WheelView;

class MinuteWheelViewChangingListener implements OnWheelChangedListener {
        final ChooseDateActivity activity;

        MinuteWheelViewChangingListener(ChooseDateActivity activity) {

            this.activity = activity;
        }

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Each item is a five-minute step, so item 3 gives 15 minutes.
            activity.minute = newValue * 5;
            activity.refreshDate();


        }
    }
