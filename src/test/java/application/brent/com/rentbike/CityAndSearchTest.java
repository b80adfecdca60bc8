/*
 * Robolectric tests for the city list and place search screens, each opened from the dashboard
 * that Phone.launch returns. They check the city list's letter groups and the sort order of cities
 * whose pinyin has no letter, and the letter strip jumping to a group. They also check filtering
 * by name or pinyin, and that a picked city or place handed back through returnTo recentres the
 * dashboard and redraws its sites. Failures are checked by the toast they show.
 */
package application.brent.com.rentbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import application.brent.com.rentbike.city.City;
import application.brent.com.rentbike.city.CityListActivity;
import application.brent.com.rentbike.dashboard.DashboardActivity;
import application.brent.com.rentbike.search.SearchActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CityAndSearchTest {
    @Before
    public void setUp() {
        Phone.setUp();
    }

    /**
     * Asks the adapter for a fresh view of each row, so rows can be read without layout. Five
     * cities yield nine strings, because the first city under each letter also shows that letter.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.addAll(Phone.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Waits until the adapter holds five rows, the full city list these tests expect, before any
     * row is read or tapped.
     */
    private static CityListActivity openCityList(DashboardActivity dashboard) {
        dashboard.findViewById(R.id.switch_city).performClick();
        CityListActivity cityList = Phone.next(dashboard, CityListActivity.class);
        ListView list = (ListView) cityList.findViewById(R.id.city_list);
        Phone.waitFor(() -> list.getAdapter().getCount() == 5);
        return cityList;
    }

    /** Hands the screen's result back to the dashboard, as the host does when it finishes. */
    private static void returnTo(DashboardActivity dashboard, Activity child) {
        // The screen must have finished itself; relaying the result of a screen that is still open
        // would test a result it never committed.
        assertTrue(child.isFinishing());
        shadowOf(dashboard).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static void touchLetter(View letters, int index) {
        // Touches the middle of the band, matching LetterSortView's 27 bands: index 18 on a 540 px
        // strip gives y 370, which maps back to 18.5 and so to "S". Only ACTION_DOWN is sent, so
        // no lift hides the pop-up letter.
        float y = (index + 0.5f) * letters.getHeight() / 27;
        long now = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
    }

    @Test
    public void theCityListIsSortedByLetterAndAPickedCityMovesTheDashboard() {
        DashboardActivity dashboard = Phone.launch();
        CityListActivity cityList = openCityList(dashboard);
        ListView list = (ListView) cityList.findViewById(R.id.city_list);
        assertEquals(List.of("B", "北京市", "H", "杭州市", "汉中市", "S", "上海市", "X", "西安市"), rows(list));

        // Position 0 is 北京市, so the dashboard should show its three sites, centred on its
        // latitude.
        list.performItemClick(null, 0, 0);
        returnTo(dashboard, cityList);
        Phone.waitFor(() -> Phone.markers(dashboard).size() == 3);
        assertEquals(39.9042, dashboard.getBaiduMap().getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void touchingALetterShowsItAndJumpsToItsGroup() {
        CityListActivity cityList = openCityList(Phone.launch());
        ListView list = (ListView) cityList.findViewById(R.id.city_list);
        View letters = cityList.findViewById(R.id.right_letter);
        TextView middle = (TextView) cityList.findViewById(R.id.pop_up_middle_letter);

        // "S" is label 18, and its group starts at row 3, after 北京市, 杭州市 and 汉中市.
        touchLetter(letters, 18);
        Phone.idleFor(0);
        assertEquals("S", middle.getText().toString());
        assertEquals(View.VISIBLE, middle.getVisibility());
        assertEquals(3, list.getSelectedItemPosition());

        // No city starts with A, so the letter is shown but the selection stays on row 3.
        touchLetter(letters, 0);
        Phone.idleFor(0);
        assertEquals("A", middle.getText().toString());
        assertEquals(3, list.getSelectedItemPosition());
    }

    @Test
    public void typingFiltersByNameOrPinyinAndClearingBringsTheListBack() {
        DashboardActivity dashboard = Phone.launch();
        CityListActivity cityList = openCityList(dashboard);
        EditText box = (EditText) cityList.findViewById(R.id.city_search_box);
        ListView found = (ListView) cityList.findViewById(R.id.search_list);

        // "han" matches both H cities by pinyin, while "安" below matches 西安市 by its name.
        box.setText("han");
        Phone.waitFor(() -> found.getAdapter().getCount() == 2);
        assertEquals(List.of("杭州市", "汉中市"), rows(found));
        assertEquals(View.VISIBLE, cityList.findViewById(R.id.city_clear_text_button).getVisibility());
        box.setText("安");
        Phone.waitFor(() -> rows(found).equals(List.of("西安市")));

        // Clearing hides the clear button and brings back the full list container.
        cityList.findViewById(R.id.city_clear_text_button).performClick();
        assertEquals(View.GONE, cityList.findViewById(R.id.city_clear_text_button).getVisibility());
        assertEquals(View.VISIBLE, cityList.findViewById(R.id.city_content_container).getVisibility());

        box.setText("bei");
        Phone.waitFor(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        // The result carries the picked city's name and id under the same keys DashboardTest feeds
        // into the dashboard.
        assertEquals("北京市", shadowOf(cityList).getResultIntent().getStringExtra("mapAreaName"));
        assertEquals(2, shadowOf(cityList).getResultIntent().getIntExtra("mapAreaId", -1));
    }

    @Test
    public void citiesWithoutALetterSortLastInTheirOwnOrder() throws Exception {
        CityListActivity cityList = openCityList(Phone.launch());
        List<City> cities = new ArrayList<City>();
        // Two pinyins with no leading letter are given before the lettered ones; the expected
        // result puts them last, with "" still ahead of "9" as they were given.
        for (String pinyin : new String[] { "", "xian", "9", "beijing" }) {
            City city = new City();
            city.fromJSonPacket(new JSONObject().put("id", 1).put("name", "c").put("pinyin", pinyin));
            cities.add(city);
        }
        // PinyinComparator is an inner class, so it is created through the open city list
        // activity.
        Collections.sort(cities, cityList.new PinyinComparator());
        List<String> pinyins = new ArrayList<String>();
        for (City city : cities) {
            pinyins.add(city.getPinyin());
        }
        assertEquals(List.of("beijing", "xian", "", "9"), pinyins);
    }

    @Test
    public void aFailedCityListIsSaid() {
        DashboardActivity dashboard = Phone.launch();
        // Maintenance is switched on before the tap, so the city list's first load fails.
        Phone.servers().setMaintenance(true);
        dashboard.findViewById(R.id.switch_city).performClick();
        Phone.next(dashboard, CityListActivity.class);
        Phone.waitForToast(R.string.get_area_list_error);
    }

    @Test
    public void aFoundPlaceCentresTheDashboardAndRedrawsTheSitesInView() {
        DashboardActivity dashboard = Phone.launch();
        dashboard.findViewById(R.id.search_button).performClick();
        SearchActivity search = Phone.next(dashboard, SearchActivity.class);
        // The search screen is given the dashboard's current area name.
        assertEquals("西安市", search.getIntent().getStringExtra("mapAreaName"));
        ListView found = (ListView) search.findViewById(R.id.search_list);

        ((EditText) search.findViewById(R.id.search_box)).setText("鼓楼");
        search.findViewById(R.id.btn_search).performClick();
        Phone.waitFor(() -> found.getAdapter().getCount() == 1);
        // A result row shows the place name, two spaces, then its district.
        assertEquals(List.of("鼓楼  莲湖区"), rows(found));

        found.performItemClick(null, 0, 0);
        returnTo(dashboard, search);
        Phone.waitFor(() -> Phone.markers(dashboard).size() == 1);
        // Picking the place moves the dashboard to its latitude and leaves one site in view.
        assertEquals(34.2625, dashboard.getBaiduMap().getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void anEmptyBoxAsksForWordsAndNoMatchIsSaid() {
        DashboardActivity dashboard = Phone.launch();
        dashboard.findViewById(R.id.search_button).performClick();
        SearchActivity search = Phone.next(dashboard, SearchActivity.class);
        search.findViewById(R.id.btn_search).performClick();
        // The empty-box toast is checked straight after the click, with no wait.
        assertEquals(search.getString(R.string.search_input_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_box)).setText("天安门");
        search.findViewById(R.id.btn_search).performClick();
        // A search with no hits shows its toast and leaves the result list empty.
        Phone.waitForToast(R.string.search_no_result);
        assertEquals(0, ((ListView) search.findViewById(R.id.search_list)).getAdapter().getCount());
    }
}
