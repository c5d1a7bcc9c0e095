/*
 * Stand-in for the Baidu map SDK's suggestion search, a cloud service in the real SDK. This one
 * offers up to 10 names from the stand-in's place list (PlaceData) whose name or address contains
 * the keyword, in the given city, and answers on the main thread.
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private static final int MAX_SUGGESTIONS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null || listener == null) {
            return false;
        }
        List<SuggestionResult.SuggestionInfo> list = new ArrayList<SuggestionResult.SuggestionInfo>();
        for (PlaceData.Place place : PlaceData.find(option.getCity(), option.getKeyword())) {
            if (list.size() == MAX_SUGGESTIONS) {
                break;
            }
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = place.name;
            info.city = place.city;
            info.district = place.district;
            info.pt = place.getLocation();
            info.uid = place.uid;
            list.add(info);
        }
        final SuggestionResult result = new SuggestionResult(
                list.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR, list);
        return handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
    }

    /** Drops the listener and any answer not yet delivered. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
