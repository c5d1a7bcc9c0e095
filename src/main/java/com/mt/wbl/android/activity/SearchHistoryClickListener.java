/*
 * Tap handler for the search history list of BaiduSearchActivity. Like the suggestion handler, it
 * records the keyword and starts a city search with the activity's city and page number. It then
 * returns the keyword as the "mlocation" extra with RESULT_OK.
 */
package com.mt.wbl.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.mt.wbl.android.entity.SearchHistory;

/**
 * Re-running a history entry saves it again with a fresh timestamp, then searches and returns it
 * like a suggestion tap.
 */
class SearchHistoryClickListener implements AdapterView.OnItemClickListener {
    SearchHistoryClickListener(BaiduSearchActivity activity) {
        this.activity = activity;
    }

    /**
     * The keyboard is not hidden here because the list's touch listener already hides it.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from historyAdapter, the adapter of the tapped list, so the position matches the
        // row.
        String selectedString = activity.historyAdapter.getItem(position);
        activity.searchHistoryDao.saveSearchHistory(new SearchHistory(System.currentTimeMillis(), selectedString));

        activity.poiSearch.searchInCity((new PoiCitySearchOption())
                .city(activity.city).keyword(selectedString)
                .pageNum(activity.pageNum));

        // Only the extra matters here; setResult does not start BaiduMapActivity.
        Intent intent = new Intent(activity,BaiduMapActivity.class);
        intent.putExtra("mlocation",selectedString);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    final BaiduSearchActivity activity;
}
