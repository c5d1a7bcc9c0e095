/*
 * Built with the search activity and the footer view that holds the clear action, so each instance
 * belongs to one footer. It reaches into the activity's DAO and adapter directly.
 */
package com.mt.wbl.android.activity;

import android.view.View;

class ClearSearchHistoryClickListener implements View.OnClickListener {
    ClearSearchHistoryClickListener(BaiduSearchActivity activity, View footView) {
        this.activity = activity;
        this.footView = footView;
    }

    /**
     * Clears stored and displayed history together, then hides this footer since nothing is left
     * to clear.
     */
    public void onClick(View view) {
        activity.searchHistoryDao.removeAll();
        activity.historyAdapter.clear();
        activity.historyAdapter.notifyDataSetChanged();
        footView.setVisibility(View.GONE);
    }

    final BaiduSearchActivity activity;
    final View footView;
}
