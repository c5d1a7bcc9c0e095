package com.mt.wbl.android.activity;

import android.view.View;

class BaiduSearchActivity$4 implements View.OnClickListener {
    BaiduSearchActivity$4(BaiduSearchActivity finder, View resource) {
        activity = finder;
        this.view = resource;
    }

    /**
     * Clears stored and displayed history together, then hides this footer since nothing is left
     * to clear.
     */
    public void onClick(View view) {
        activity.searchHistoryDao.removeAll();
        activity.historyAdapter.clear();
        activity.historyAdapter.notifyDataSetChanged();
        this.view.setVisibility(View.GONE);
    }

    final BaiduSearchActivity activity;
    final View view;
}
