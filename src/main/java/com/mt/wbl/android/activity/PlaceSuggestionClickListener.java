/*
 * Tap handler for the suggestion dropdown of BaiduSearchActivity. It reads the activity's adapter,
 * history store, city, page number and POI search, and every tap ends the search screen.
 */
package com.mt.wbl.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.mt.wbl.android.entity.SearchHistory;
import com.mt.wbl.android.util.KeyBoardUtil;

/**
 * Handles a tap on a suggestion: saves it to history, starts a city search and returns the keyword
 * to the caller.
 */
class PlaceSuggestionClickListener implements AdapterView.OnItemClickListener {
    PlaceSuggestionClickListener(BaiduSearchActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KeyBoardUtil.hideKeyboard(activity.searchKeyInput, activity);
        // Reads from suggestAdapter, the adapter set on the input, so position matches the tapped
        // dropdown row.
        String selectedString = activity.suggestAdapter.getItem(position);

        // Each tap saves the keyword with the current time in milliseconds before the search
        // starts.
        activity.searchHistoryDao.saveSearchHistory(new SearchHistory(System.currentTimeMillis(), selectedString));

        activity.poiSearch.searchInCity((new PoiCitySearchOption())
                .city(activity.city).keyword(selectedString)
                .pageNum(activity.pageNum));

        // Uses the same result contract as the commit button: the "mlocation" extra with
        // RESULT_OK, then finish.
        Intent intent = new Intent(activity,BaiduMapActivity.class);
        // setResult does not start BaiduMapActivity. The intent only carries this extra back to
        // the activity that started this one for a result.
        intent.putExtra("mlocation",selectedString);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    final BaiduSearchActivity activity;
}
