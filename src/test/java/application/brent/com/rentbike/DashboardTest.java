/*
 * Robolectric tests for the dashboard map. They check where the first location fix and the
 * nearest, zoom and centre buttons put the camera, and which sites are drawn as markers. They also
 * cover the marker info window, the city-switch result, and the toasts for unsupported areas,
 * server errors and exit. Most tests start from Phone.launch; those that must change location or
 * server state first build the activity themselves with openDashboard. City switches are fed in as
 * results through switchCity.
 */
package application.brent.com.rentbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;

import application.brent.com.rentbike.dashboard.DashboardActivity;
import application.brent.com.rentbike.util.FileHelper;

import com.baidu.mapapi.map.MapStatus;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Before
    public void setUp() {
        Phone.setUp();
    }

    /**
     * Creates and shows a dashboard directly, so any location or server state set just before
     * applies from its first start.
     */
    private static DashboardActivity openDashboard() {
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static MapStatus status(DashboardActivity dashboard) {
        return dashboard.getBaiduMap().getMapStatus();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Phone.idleFor(0);
    }

    /** Picks a city on the switch-city screen as its result would carry it. */
    private static void switchCity(DashboardActivity dashboard, Intent result) {
        click(dashboard, R.id.switch_city);
        // The result is paired with the exact intent the tap started, as the dashboard would
        // receive it from the city list.
        Intent request = shadowOf(dashboard).getNextStartedActivity();
        shadowOf(dashboard).receiveResult(request, Activity.RESULT_OK, result);
    }

    /**
     * Builds the extras the city list returns for a pick; coordinates are added separately where a
     * test needs them.
     */
    private static Intent city(int id, String name) {
        return new Intent().putExtra("mapAreaId", id).putExtra("mapAreaName", name);
    }

    @Test
    public void anUnsupportedAreaIsSaidAndRefreshHasNoArea() {
        // A fix here gets non_supported_area. A refresh afterwards repeats that toast at once
        // instead of loading, and no markers are drawn.
        Phone.setLocation(45.0, 10.0);
        DashboardActivity dashboard = openDashboard();
        Phone.waitForToast(R.string.non_supported_area);
        ShadowToast.reset();
        click(dashboard, R.id.refresh_data);
        assertEquals(dashboard.getString(R.string.non_supported_area), ShadowToast.getTextOfLatestToast());
        assertTrue(Phone.markers(dashboard).isEmpty());
    }

    @Test
    public void aServerErrorOnTheCurrentAreaIsSaid() {
        Phone.servers().setMaintenance(true);
        openDashboard();
        Phone.waitForToast(R.string.get_current_area_error);
    }

    @Test
    public void theFirstFixCentresTheMapOnTheUser() {
        DashboardActivity dashboard = Phone.launch();
        // The first fix centres on the test location at zoom 17.
        assertEquals(Phone.LAT, status(dashboard).target.latitude, 1e-9);
        assertEquals(Phone.LNG, status(dashboard).target.longitude, 1e-9);
        assertEquals(17f, status(dashboard).zoom, 0);
    }

    @Test
    public void aTappedMarkerShowsItsSiteAndATapOnTheWindowClosesIt() {
        DashboardActivity dashboard = Phone.launch();
        // Opens the window for the first marker. The site name comes first, and a fresh load shows
        // no cached-data label.
        Phone.markers(dashboard).get(0).performClick();
        View window = (View) dashboard.findViewById(R.id.site_name).getParent();
        List<String> texts = Phone.texts(window);
        assertEquals("钟楼站", texts.get(0));
        assertTrue(texts.contains("东大街1号"));
        assertTrue(texts.contains("可借车辆：12"));
        assertTrue(texts.contains("可还车位：18"));
        assertTrue(texts.contains("距离：52米"));
        assertFalse(texts.contains(dashboard.getString(R.string.cached_data)));
        window.performClick();
        // Tapping the window removes it, so its views are no longer found.
        assertNull(dashboard.findViewById(R.id.site_name));
    }

    @Test
    public void nearestMovesToTheClosestSiteAtZoom19() {
        DashboardActivity dashboard = Phone.launch();
        click(dashboard, R.id.nearest);
        // Nearest jumps to the closest site at zoom 19, where only that one site is in view.
        assertEquals(34.2614, status(dashboard).target.latitude, 1e-9);
        assertEquals(108.9423, status(dashboard).target.longitude, 1e-9);
        assertEquals(19f, status(dashboard).zoom, 0);
        assertEquals(1, Phone.markers(dashboard).size());
    }

    @Test
    public void nearestBeforeAnyFixLeavesTheSitesShown() throws Exception {
        // lastKnownLocation is static and is cleared through reflection, together with the
        // location service's GPS fix, so the dashboard opens with no position.
        Field lastKnownLocation = DashboardActivity.class.getDeclaredField("lastKnownLocation");
        lastKnownLocation.setAccessible(true);
        lastKnownLocation.set(null, null);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        DashboardActivity dashboard = openDashboard();
        switchCity(dashboard, city(2, "北京市").putExtra("lat", 39.9042).putExtra("lng", 116.4074));
        Phone.waitFor(() -> Phone.markers(dashboard).size() == 3);
        // Nearest leaves the map as it is here, and the three Beijing sites stay drawn.
        click(dashboard, R.id.nearest);
        assertEquals(3, Phone.markers(dashboard).size());
    }

    @Test
    public void zoomStaysWithin15And19AndRedrawsTheSitesInView() {
        DashboardActivity dashboard = Phone.launch();
        // From zoom 17, one step in gives 18 with two sites. Four steps out go 17, 16, 15 and stay
        // at 15, the lower bound, with six sites in view.
        click(dashboard, R.id.zoom_in);
        assertEquals(18f, status(dashboard).zoom, 0);
        assertEquals(2, Phone.markers(dashboard).size());
        for (int i = 0; i < 4; i++) {
            click(dashboard, R.id.zoom_out);
        }
        assertEquals(15f, status(dashboard).zoom, 0);
        assertEquals(6, Phone.markers(dashboard).size());
    }

    @Test
    public void centreOnMeAfterACitySwitchReloadsTheOwnArea() {
        DashboardActivity dashboard = Phone.launch();
        switchCity(dashboard, city(2, "北京市").putExtra("lat", 39.9042).putExtra("lng", 116.4074));
        // Waits for both the move to Beijing and its three sites, so the later check cannot be met
        // by the state before the switch.
        Phone.waitFor(() -> Math.abs(status(dashboard).target.latitude - 39.9042) < 1e-9
                && Phone.markers(dashboard).size() == 3);

        click(dashboard, R.id.center_current);
        // Centring reloads the user's own area, with four sites, and returns to the test location.
        Phone.waitFor(() -> Phone.markers(dashboard).size() == 4);
        assertEquals(Phone.LAT, status(dashboard).target.latitude, 1e-9);
    }

    @Test
    public void aCityWithoutCoordinatesLoadsItsSitesWithoutMovingTheMap() {
        DashboardActivity dashboard = Phone.launch();
        // Without lat and lng, the four sites of 西安市 load while the camera stays on the user.
        switchCity(dashboard, city(1, "西安市"));
        Phone.waitFor(() -> Phone.markers(dashboard).size() == 4);
        assertEquals(Phone.LAT, status(dashboard).target.latitude, 1e-9);
    }

    @Test
    public void aCityWithoutAreaIdKeepsTheSitesShown() {
        DashboardActivity dashboard = Phone.launch();
        ShadowToast.reset();
        // With no mapAreaId, the four sites are still there after a second of idle time and no
        // toast has been shown.
        switchCity(dashboard, new Intent().putExtra("mapAreaName", "北京市"));
        Phone.idleFor(1000);
        assertEquals(4, Phone.markers(dashboard).size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownAreaWithoutCacheSaysTheSitesFailed() {
        DashboardActivity dashboard = Phone.launch();
        // Area 99 has no sites and no cache, so loading fails; the zoom step then redraws and
        // finds nothing.
        switchCity(dashboard, city(99, "某市"));
        Phone.waitForToast(R.string.get_bike_sites_error);
        click(dashboard, R.id.zoom_out);
        assertTrue(Phone.markers(dashboard).isEmpty());
    }

    @Test
    public void whenTheSitesFailAfterALoadTheCachedSitesAreShown() {
        DashboardActivity dashboard = Phone.launch();
        // Waits until the sites of area 1 are in the file cache, so the failing refresh that
        // follows has cached sites to fall back on.
        Phone.waitFor(() -> !FileHelper.loadSites("1").isEmpty());
        Phone.servers().setMaintenance(true);
        ShadowToast.reset();
        click(dashboard, R.id.refresh_data);
        // Waits until the latest dialog is closed. The fallback shows no toast, and the marker
        // window then carries the cached-data label.
        Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
        Phone.markers(dashboard).get(0).performClick();
        assertTrue(Phone.texts(dashboard.getWindow().getDecorView()).contains(dashboard.getString(R.string.cached_data)));
    }

    @Test
    public void backTwiceLeavesTheDashboard() {
        DashboardActivity dashboard = Phone.launch();
        // The first back only warns with more_click_exit; the second, sent straight after,
        // finishes the activity.
        dashboard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(dashboard.getString(R.string.more_click_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.isFinishing());
        dashboard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dashboard.isFinishing());
    }
}
