/*
 * Watches the place search input of BaiduSearchActivity and switches between the history list and
 * suggestion requests as the text changes. It reads historyList, city and suggestionSearch from
 * the activity. Only onTextChanged does any work.
 */
package com.mt.wbl.android.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.baidu.mapapi.search.sug.SuggestionSearchOption;

class PlaceSearchTextWatcher implements TextWatcher {
    PlaceSearchTextWatcher(BaiduSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty input shows the history list again. Any text hides it and asks for suggestions.
        if (s.length() <= 0) {
            activity.historyList.setVisibility(View.VISIBLE);
        } else {
            activity.historyList.setVisibility(View.GONE);
            // Suggestions are requested only when a non-empty city was passed in.
            if (activity.city != null && !activity.city.equals("")) {
                // Each change sends a new request with the whole current text, so typing "ab"
                // requests "a" and then "ab".
                activity.suggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(s.toString()).city(activity.city));
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    final BaiduSearchActivity activity;
}
