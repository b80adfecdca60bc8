// Stand-in for the Baidu search SDK's SuggestionResult (not Baidu's code), written for this
// project: the places that matched a suggestion request.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SuggestionResult {
    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
        public LatLng pt;
    }

    private final List<SuggestionInfo> suggestions;

    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    /** The matches, in table order; empty when nothing matched. */
    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
