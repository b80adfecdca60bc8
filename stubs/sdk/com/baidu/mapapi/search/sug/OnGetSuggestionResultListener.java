// Stand-in for the Baidu search SDK's OnGetSuggestionResultListener (not Baidu's code), written
// for this project: receives the answers of a SuggestionSearch.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
