/*
 * Stand-in for the Baidu map SDK's suggestion callback (called on the main thread).
 */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
