// Stand-in for the Baidu search SDK's SuggestionSearch (not Baidu's code), written for this
// project: there is no suggestion server here, so requests are matched against the small table
// of places in places.json, and answered on the main looper.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Matching in this stub is a plain, case-sensitive substring test against a table read once from
 * places.json and shared by every instance: each space-separated word of the trimmed keyword must
 * occur in a place's name or district, and a non-empty city must equal the place's city exactly.
 * Copies of the matches arrive in one message posted to the main looper, unless destroy() runs
 * first.
 */
public class SuggestionSearch {
    private static List<SuggestionResult.SuggestionInfo> places;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /** False, and no answer, for an empty keyword or after destroy(). */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        String keyword = option.keyword != null ? option.keyword.trim() : "";
        if (destroyed || keyword.isEmpty()) {
            return false;
        }
        String[] words = keyword.split("\\s+");
        boolean anyCity = option.city == null || option.city.isEmpty();
        final List<SuggestionResult.SuggestionInfo> matches = new ArrayList<SuggestionResult.SuggestionInfo>();
        for (SuggestionResult.SuggestionInfo place : places()) {
            if ((anyCity || option.city.equals(place.city)) && containsAll(place, words)) {
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = place.key;
                info.city = place.city;
                info.district = place.district;
                info.pt = place.pt;
                matches.add(info);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetSuggestionResult(new SuggestionResult(matches));
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static boolean containsAll(SuggestionResult.SuggestionInfo place, String[] words) {
        for (String word : words) {
            if (!place.key.contains(word) && !place.district.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static synchronized List<SuggestionResult.SuggestionInfo> places() {
        if (places == null) {
            List<SuggestionResult.SuggestionInfo> list = new ArrayList<SuggestionResult.SuggestionInfo>();
            try {
                JSONArray array = new JSONArray(readPlacesFile());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    SuggestionResult.SuggestionInfo place = new SuggestionResult.SuggestionInfo();
                    place.key = o.getString("name");
                    place.city = o.getString("city");
                    place.district = o.getString("district");
                    place.pt = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
                    list.add(place);
                }
            } catch (JSONException e) {
                throw new IllegalStateException("bad places.json", e);
            }
            places = list;
        }
        return places;
    }

    private static String readPlacesFile() {
        InputStream in = SuggestionSearch.class.getResourceAsStream("places.json");
        if (in == null) {
            throw new IllegalStateException("places.json is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("cannot read places.json", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
