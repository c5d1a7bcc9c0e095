/*
 * Stand-in for the Baidu map SDK's suggestion result: place names matching the typed text.
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {
    public static class SuggestionInfo {
        /** The suggested text (a place name). */
        public String key;
        public String city;
        public String district;
        public LatLng pt;
        public String uid;
    }

    private final List<SuggestionInfo> suggestions;

    public SuggestionResult(ERRORNO error, List<SuggestionInfo> suggestions) {
        super(error);
        this.suggestions = suggestions != null ? suggestions : new ArrayList<SuggestionInfo>();
    }

    /** The suggestions; an empty list when nothing matched. */
    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
