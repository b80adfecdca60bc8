/*
 * Lets the user pick a city from a server-supplied list and returns the choice to the calling
 * activity. The user can scroll an alphabetically sorted list with a letter index, or type into a
 * search box. On creation the activity shows a progress dialog and posts the getAreaList action.
 * The model leaves the result in this activity's intent as the "cityList" extra, which
 * onPostExecuteSuccessful reads, sorts and hands to the list adapter. Typing swaps the full list
 * for a filtered search list, and tapping an entry in either list sets RESULT_OK with the area's
 * name, id and centre coordinates, then finishes.
 */
package application.brent.com.rentbike.city;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import application.brent.com.rentbike.R;
import application.brent.com.rentbike.base.BaseActivity;
import application.brent.com.rentbike.widget.LetterSortView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CityListActivity extends BaseActivity {

    private static final String TAG = "CityListActivity";

    private ListView cityListView;
    /**
     * Backing list shared by both adapters. Once the server list arrives this field is replaced
     * rather than mutated, so filterData always builds its search adapter from whatever the field
     * holds at that moment.
     */
    private List<City> cityList = new ArrayList<City>();
    private View cityContainer;
    private EditText citySearchBox;
    private ImageButton cityClearTextButton;
    private ItemBeanAdapter itemBeanAdapter;
    private SearchCityAdapter searchCityAdapter;

    private InputMethodManager inputMethodManager;
    private LetterSortView letterView;
    private TextView popUpMiddleLetterView;

    private ListView searchListView;

    private FrameLayout searchContainer;

    /**
     * The caller receives RESULT_OK with the extras mapAreaName, mapAreaId, lat and lng under the
     * given request code. If the activity closes without a selection, the caller gets
     * RESULT_CANCELED, since setResult is only called on a selection.
     */
    public static void executeForResult(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, CityListActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_city_list);

        initView();
        initListener();

        // The list stays empty until the action completes, and the dialog is hidden in both the
        // success and the failure callback.
        showProgressDialog(getString(R.string.get_area_list));
        postAsync(Action.getAreaList.name());
    }

    private void initView() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        cityListView = (ListView) findViewById(R.id.city_list);
        itemBeanAdapter = new ItemBeanAdapter(this, cityList);
        cityListView.setAdapter(itemBeanAdapter);

        citySearchBox = (EditText) findViewById(R.id.city_search_box);
        cityClearTextButton = (ImageButton) findViewById(R.id.city_clear_text_button);
        letterView = (LetterSortView) findViewById(R.id.right_letter);
        popUpMiddleLetterView = (TextView) findViewById(R.id.pop_up_middle_letter);
        letterView.setTextView(popUpMiddleLetterView);

        cityContainer = findViewById(R.id.city_content_container);
        searchContainer = (FrameLayout) findViewById(R.id.search_content_container);

        searchListView = (ListView) findViewById(R.id.search_list);
        searchListView.setEmptyView(findViewById(R.id.search_empty));
        // The search panel starts hidden, so only the full city list shows until the user types.
        searchContainer.setVisibility(View.GONE);
    }

    protected void initListener() {
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = (City) itemBeanAdapter.getItem(position);
                returnSelectionAreaToDashboard(city);
            }
        });

        // Hide the soft keyboard when the city list is touched
        cityListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The hide request is made only when a focused view exists, because its window
                // token is needed for the call.
                if ((getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                        && (getCurrentFocus() != null)) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles item clicks.
                return false;
            }
        });
        letterView.setOnTouchingLetterChangedListener(new LetterSortView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Sections are looked up by lowercase first letter, so touching "B" looks up 'b'.
                // A result of -1 means no section matched, and the list stays where it is.
                int position = itemBeanAdapter.getPositionForSection(s.toLowerCase().charAt(0));
                if (position != -1) {
                    cityListView.setSelection(position);
                }

            }
        });

        citySearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only for real input; empty text and text equal to the
                // hint string both hide it. filterData then runs for every change, including a
                // clear.
                if (!TextUtils.isEmpty(s) && (!s.toString().equals(getString(R.string.city_search_Hint)))) {
                    cityClearTextButton.setVisibility(View.VISIBLE);
                } else {
                    cityClearTextButton.setVisibility(View.GONE);

                }
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City city = searchCityAdapter.getItem(position);
                returnSelectionAreaToDashboard(city);
            }
        });
    }

    private void returnSelectionAreaToDashboard(City city) {
        // A null entry is ignored and the activity stays open.
        if (city != null) {
            Intent intent = new Intent();
            intent.putExtra("mapAreaName", city.getAreaName());
            intent.putExtra("mapAreaId", city.getAreaId());
            intent.putExtra("lat", city.getCenterLatitude());
            intent.putExtra("lng", city.getCenterLongitude());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void filterData(String filterStr) {

        // A fresh adapter is built on every text change from the current cityList, so it always
        // filters the latest sorted data.
        searchCityAdapter = new SearchCityAdapter(this, cityList);
        searchListView.setAdapter(searchCityAdapter);

        searchListView.setTextFilterEnabled(true);
        // With no cities loaded or an empty query, the full list is shown again. Otherwise the
        // search panel replaces it and the adapter's Filter runs the query asynchronously, with
        // the empty view showing when nothing matches.
        if (cityList.size() < 1 || TextUtils.isEmpty(filterStr)) {
            cityContainer.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.INVISIBLE);
        } else {
            cityContainer.setVisibility(View.INVISIBLE);
            searchContainer.setVisibility(View.VISIBLE);
            searchCityAdapter.getFilter().filter(filterStr);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected CityListModel createModel() {
        return new CityListModel(this);
    }


    /**
     * Setting the text to "" triggers onTextChanged, which hides this button and, through
     * filterData, brings back the full list.
     */
    public void onBtnClick(View view) {
        Log.i(TAG, "onBtnClick");
        switch (view.getId()) {

            case R.id.city_clear_text_button:
                citySearchBox.setText("");
                break;
        }
    }

    @Override
    protected boolean onPreExecute(String action) {
        return true;
    }

    @Override
    protected void onPostExecuteSuccessful(String action) {
        // Action.valueOf throws IllegalArgumentException for any name not in Action, so action
        // strings must come from Action.name().
        switch (Action.valueOf(action)) {
            case getAreaList:
                hideProgressDialog();
                // Reads the list that the model stored in this activity's intent. If the list is
                // missing or empty, cityList and the adapter stay unchanged, and the dialog has
                // already been hidden.
                List<City> cities = getIntent().getParcelableArrayListExtra("cityList");
                if (cities != null && cities.size() > 0) {
                    cityList = cities;
                    // Sorting happens before the adapter update, so the letter-index lookups see
                    // cities grouped by first letter.
                    Collections.sort(cityList, new PinyinComparator());
                    itemBeanAdapter.updateList(cityList);
                }
                break;
        }
    }

    @Override
    protected void onPostExecuteFailed(String action) {
        // The dialog is hidden before the switch, so it closes for any action.
        hideProgressDialog();
        switch (Action.valueOf(action)) {
            case getAreaList:
                Toast.makeText(this, R.string.get_area_list_error, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    // Sorts cities by first pinyin letter, with "#" entries placed last
    public class PinyinComparator implements Comparator<City> {

        /**
         * Ranks cities by the first-pinyin string alone. A "#" on either side sorts after every
         * other value, and two "#" compare equal. All other values use plain String order, giving
         * for example "b", then "s", then "#". Collections.sort is stable, so cities that share a
         * first letter keep their server order.
         */
        @Override
        public int compare(City lhs, City rhs) {
            if (rhs.getFirstPY().equals("#"))
                return lhs.getFirstPY().equals("#") ? 0 : -1;
            else if (lhs.getFirstPY().equals("#"))
                return 1;
            else
                return lhs.getFirstPY().compareTo(rhs.getFirstPY());
        }
    }

    /**
     * Action names travel as strings through postAsync and are parsed back with valueOf both here
     * and in the model, so renaming a constant affects both ends.
     */
    public enum Action {
        getAreaList
    }
}
