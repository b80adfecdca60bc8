/*
 * A caller passes its intent through executeForResult; the search button sends the typed words,
 * limited to the intent's city, to the map SDK's suggestion search, and the answer fills both the
 * places list and the shown strings in the same order. Tapping a row returns that place's
 * coordinates and closes the screen. Of the BaseActivity hooks, onPreExecute accepts every action
 * and the two result hooks have empty bodies.
 */
package application.brent.com.rentbike.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import application.brent.com.rentbike.Location;
import application.brent.com.rentbike.R;
import application.brent.com.rentbike.base.BaseActivity;
import application.brent.com.rentbike.base.BaseModel;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds places of the map's city ("mapAreaName") by the typed words and returns the picked one as
 * the extra "location".
 */
public class SearchActivity extends BaseActivity implements OnGetSuggestionResultListener {
    private EditText searchBox;
    private ArrayAdapter<String> resultAdapter;
    /**
     * Kept index-aligned with resultAdapter, so a tapped row position picks the matching
     * suggestion.
     */
    private List<SuggestionResult.SuggestionInfo> places = new ArrayList<SuggestionResult.SuggestionInfo>();
    private SuggestionSearch suggestionSearch;

    public static void executeForResult(BaseActivity activity, Intent intent, int requestCode) {
        // The caller's extras, such as mapAreaName, stay on the intent, which is how the city
        // reaches onBtnClick.
        intent.setClass(activity, SearchActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.search);
        searchBox = (EditText) findViewById(R.id.search_box);

        ListView resultList = (ListView) findViewById(R.id.search_list);
        resultAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        resultList.setAdapter(resultAdapter);
        resultList.setEmptyView(findViewById(R.id.search_empty));
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is valid here because each adapter row was added from places in the
                // same loop.
                SuggestionResult.SuggestionInfo place = places.get(position);
                Intent data = new Intent();
                data.putExtra("location", new Location(place.pt.latitude, place.pt.longitude));
                // The result carries only the coordinates, wrapped as a Parcelable Location.
                setResult(RESULT_OK, data);
                finish();
            }
        });

        suggestionSearch = SuggestionSearch.newInstance();
        // Results arrive asynchronously through onGetSuggestionResult on this activity.
        suggestionSearch.setOnGetSuggestionResultListener(this);
    }

    public void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                String words = searchBox.getText().toString().trim();
                // Blank input, after trimming, only shows a toast and sends no request.
                if (words.length() <= 0) {
                    Toast.makeText(this, R.string.search_input_empty, Toast.LENGTH_SHORT).show();
                } else {
                    suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(words)
                            .city(getIntent().getStringExtra("mapAreaName")));
                }
                break;
            case R.id.btn_title_left:
                finish();
                break;
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult result) {
        // The list is replaced, not merged, so each search shows only its own suggestions.
        places = result.getAllSuggestions();
        resultAdapter.clear();
        for (SuggestionResult.SuggestionInfo place : places) {
            // Each row shows the place name and its district separated by two spaces.
            resultAdapter.add(place.key + "  " + place.district);
        }
        if (places.isEmpty()) {
            Toast.makeText(this, R.string.search_no_result, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the suggestion search before the activity is torn down.
        suggestionSearch.destroy();
        super.onDestroy();
    }

    @Override
    protected BaseModel createModel() {
        return new SearchModel(this);
    }

    @Override
    protected boolean onPreExecute(String action) {
        // Every action is allowed to run.
        return true;
    }

    @Override
    protected void onPostExecuteSuccessful(String action) {
    }

    @Override
    protected void onPostExecuteFailed(String action) {
    }
}
