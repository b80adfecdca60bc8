/*
 * Shows a Baidu map of bike rental sites around the user's position and runs the lookups that fill
 * it. The location listener takes the first usable fix, centers the map and asks for the current
 * area. When that succeeds, the sites of that area are requested, and each site result is filtered
 * down to the markers inside the visible map. Requests go through postAsync with an Action name,
 * and the outcome comes back through onPostExecuteSuccessful or onPostExecuteFailed, which read
 * their data from the activity's intent extras; the area id for a site request is written into
 * those extras just before the call. Two area ids are tracked, the user's own area and the area
 * the map shows, and they decide whether the nearest button is offered and when a refresh counts
 * as the user's own area.
 */
package application.brent.com.rentbike.dashboard;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import application.brent.com.rentbike.Location;
import application.brent.com.rentbike.R;
import application.brent.com.rentbike.base.BaseActivity;
import application.brent.com.rentbike.base.BaseModel;
import application.brent.com.rentbike.city.CityListActivity;
import application.brent.com.rentbike.extra.ExtraActivity;
import application.brent.com.rentbike.netwrok.MyConnectivityListener;
import application.brent.com.rentbike.netwrok.MyConnectivityManager;
import application.brent.com.rentbike.search.SearchActivity;
import application.brent.com.rentbike.settings.SettingsActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener,MyConnectivityListener {
    private static final String TAG = "DashBoardActivity";
    /**
     * Window in milliseconds within which a second back press closes the activity.
     */
    private static final long EXIT_TIME = 2000;
    /**
     * Request codes that tell the search result and the city result apart in onActivityResult.
     */
    private static final int REQUEST_SEARCH_ADDRESS = 11291700;
    private static final int REQUEST_SWITCH_CITY = 11291701;
    /**
     * Static, so getLastKnownLocation can hand out the last usable fix without an instance; it
     * stays null until the listener accepts a fix.
     */
    private static Location lastKnownLocation;
    /**
     * Time of the last back press that only showed the exit hint; it starts at zero, so the first
     * press always shows the hint.
     */
    private long mTime;

    public BaiduMap getBaiduMap() {
        return baiduMap;
    }

    public static Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    private MapView mapView = null;
    private BaiduMap baiduMap;
    private LocationClient mLocationClient;
    private MyLocationListener myLocationListener;
    /**
     * Settings handed to LocationClientOption in initLocationClient; the scan span asks for a new
     * fix every 30000 ms while the client runs.
     */
    private LocationClientOption.LocationMode mode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String coor = "bd09ll";
    private int spanInterval = 30000;
    /**
     * Area id of the user's own position, set from a successful getCurrentArea result; -1 means
     * not known yet.
     */
    private int currentAreaId = -1;
    private int mapAreaId = -1;//当前地图所在区域的ID
    private String currentAreaName;
    private String mapAreaName;
    /**
     * Cleared on the first usable fix, so centering and the area lookup happen once even though
     * later fixes keep updating lastKnownLocation.
     */
    private boolean isFirstLocation = true;
    private Button nearest;
    /**
     * True while a pending site request is for the user's own area; a successful result then
     * resets mapAreaId to currentAreaId, and both success and failure clear the flag.
     */
    private boolean isGetCurrentAreaData = false;
    /**
     * Sites of the most recently loaded area; every displayBikeSites call draws from this list,
     * and each site result replaces it.
     */
    private ArrayList<BikeSite> bikeSiteList;
    /**
     * Set in onDestroy so that displayBikeSites does nothing once the map view has been destroyed.
     */
    private boolean isDestoried = false;
    private DashboardHelper dashboardHelper = new DashboardHelper(this);
    /**
     * Starts the dashboard and finishes the caller, so pressing back on the dashboard does not
     * return to it.
     */
    public static void execute(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, DashboardActivity.class);
        baseActivity.startActivity(intent);
        baseActivity.finish();
    }

    @Override
    protected BaseModel createModel() {
        return new DashboardModel(this);
    }

    /**
     * Names passed to postAsync; the result callbacks turn them back with valueOf, which throws
     * for any string that is not one of these constants.
     */
    public static enum Action {
        getCurrentArea,
        getSiteByArea
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        nearest = (Button) findViewById(R.id.nearest);
        initMap();
        // The client is only configured here; it is started in onResume.
        initLocationClient();
        initConnectivityManager();
    }

    private void initMap() {
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        // Zoom is clamped between levels 15 and 19; the nearest-site view zooms to the upper
        // bound.
        baiduMap.setMaxAndMinZoomLevel(19, 15);
        mapView.removeViewAt(1);
        // With this activity registered, every finished pan or zoom redraws the markers through
        // onMapStatusChangeFinish.
        baiduMap.setOnMapStatusChangeListener(this);
        baiduMap.setOnMarkerClickListener(this);
    }

    private void initLocationClient() {
        mLocationClient = new LocationClient(this.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(mode);
        option.setCoorType(coor);
        option.setScanSpan(spanInterval);
        // Address data is requested so the listener can log the city and address string of each
        // fix.
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        myLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(myLocationListener);
    }

    private void initConnectivityManager() {
        // The activity registers before the shared manager is started, and onDestroy stops the
        // manager again.
        MyConnectivityManager.getInstance().addListener(this);
        MyConnectivityManager.getInstance().start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mapView.onResume();
        // Positioning restarts on every resume, because the listener stops the client after a
        // usable fix and onStop stops it as well.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        // The nearest button is hidden only when both areas are known and differ, because the
        // nearest search measures from the user's position while the loaded sites belong to the
        // map's area. Example: currentAreaId 3 and mapAreaId 5 hide it; -1 in either one shows it.
        if (mapAreaId != currentAreaId && mapAreaId != -1 && currentAreaId != -1) {
            nearest.setVisibility(View.GONE);
        } else {
            nearest.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView的生命周期与Activity同步，当activity暂停时需调用MapView.onPause()
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //停止定位
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.onDestroy()
        mapView.onDestroy();
        isDestoried = true;
        MyConnectivityManager.getInstance().stop();
        // The listener is removed here, after onStop has already stopped the client.
        mLocationClient.unRegisterLocationListener(myLocationListener);

    }

    /**
     * Click handler for the dashboard buttons, dispatched by view id; the refresh and recenter
     * branches hand work to the model, and those results arrive in onPostExecuteSuccessful or
     * onPostExecuteFailed.
     */
    public void onBtnClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.search_button:
                intent = new Intent();
                // The map's area name is passed only when known, so before the first area result
                // the search screen gets no extra.
                if (!TextUtils.isEmpty(mapAreaName)) {
                    intent.putExtra("mapAreaName", mapAreaName);
                }
                SearchActivity.executeForResult(this, intent,
                        REQUEST_SEARCH_ADDRESS);
                break;
            case R.id.nearest:
                // The nearest search needs a fix to measure from; before the first usable fix the
                // click does nothing.
                if (lastKnownLocation != null) {
                    displayBikeSites(true);
                }
                break;
            case R.id.switch_city:
                CityListActivity.executeForResult(this,
                        REQUEST_SWITCH_CITY);
                break;
            case R.id.extra_function:
                intent = new Intent();
                if (!TextUtils.isEmpty(currentAreaName)) {
                    intent.putExtra("currentAreaName", currentAreaName);
                }
                ExtraActivity.execute(this, intent);
                break;
            case R.id.settings:
                SettingsActivity.execute(this);
                break;
            case R.id.center_current:
                if (lastKnownLocation != null) {
                    centerLocationInMap(lastKnownLocation);
                    if (nearest.getVisibility() == View.GONE) {
                        nearest.setVisibility(View.VISIBLE);
                    }
                    // Returning to the user's position: if the map already shows that area, the
                    // loaded sites are just redrawn. Otherwise the user's area is reloaded and
                    // flagged, so mapAreaId switches back to currentAreaId when the result
                    // arrives.
                    mapAreaName = currentAreaName;
                    if (currentAreaId == mapAreaId) {
                        displayBikeSites(false);
                    } else {
                        isGetCurrentAreaData = true;
                        getIntent().putExtra("mapAreaId", currentAreaId);
                        getBikeSiteByArea();
                    }
                }
                break;
            case R.id.refresh_data:
                // mapAreaId stays -1 until an area result or a city choice supplies one, so a
                // refresh is refused with a toast.
                if (mapAreaId == -1) {
                    Toast.makeText(DashboardActivity.this, R.string.non_supported_area,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (mapAreaId == currentAreaId) {
                        isGetCurrentAreaData = true;
                    } else {
                        isGetCurrentAreaData = false;
                    }
                    getIntent().putExtra("mapAreaId", mapAreaId);
                    getBikeSiteByArea();
                }
                break;
            case R.id.zoom_out:
                // The markers are redrawn here and also by onMapStatusChangeFinish once the zoom
                // ends.
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.zoomOut();
                baiduMap.setMapStatus(mMapStatusUpdate);
                displayBikeSites(false);
                break;
            case R.id.zoom_in:
                mMapStatusUpdate = MapStatusUpdateFactory.zoomIn();
                baiduMap.setMapStatus(mMapStatusUpdate);
                displayBikeSites(false);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 重按退出
                if ((System.currentTimeMillis() - mTime) > EXIT_TIME) {
                    mTime = System.currentTimeMillis();
                    Toast.makeText(this, R.string.more_click_exit,
                            Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                // Back is consumed either way, so the default back handling never runs.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case REQUEST_SEARCH_ADDRESS:
                if (resultCode == RESULT_OK) {
                    Location location = data.getParcelableExtra("location");
                    if (location != null) {
                        centerLocationInMap(location);
                        displayBikeSites(false);
                    }
                }
                break;
            case REQUEST_SWITCH_CITY:
                if (resultCode == RESULT_OK) {
                    // The default 0.00001 fails the strict check below, so a missing coordinate
                    // leaves the map where it is; only a pair with both values above the threshold
                    // recenters it.
                    double currentLat = data.getDoubleExtra("lat", 0.00001);
                    double currentLng = data.getDoubleExtra("lng", 0.00001);
                    if (currentLat > 0.00001 && currentLng > 0.00001) {
                        Location location = new Location(currentLat, currentLng);
                        centerLocationInMap(location);
                    }
                    mapAreaName = data.getStringExtra("mapAreaName");
                    // The chosen city becomes the map's area but not the user's, so the flag is
                    // false and currentAreaId stays untouched.
                    mapAreaId = data.getIntExtra("mapAreaId", -1);
                    if (mapAreaId != -1) {
                        getIntent().putExtra("mapAreaName", mapAreaName);
                        getIntent().putExtra("mapAreaId", mapAreaId);
                        isGetCurrentAreaData = false;
                        getBikeSiteByArea();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onPreExecute(String method) {
        // Every action is allowed to proceed.
        return true;
    }

    @Override
    protected void onPostExecuteSuccessful(String method) {
        Log.d(TAG, "onPostExecuteSuccessful");
        Log.d(TAG, "action = " + method);
        switch (Action.valueOf(method)) {
            case getCurrentArea:
                hideProgressDialog();
                // The area lookup returns its results through intent extras: a support flag, then
                // the area name and id. A missing flag counts as unsupported.
                boolean isSupportedArea = getIntent().getBooleanExtra("isSupport", false);
                if (!isSupportedArea) {
                    Toast.makeText(DashboardActivity.this, R.string.non_supported_area,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // A supported area sets the user's area and the map's area to the same values,
                    // then loads its sites at once if the id is valid.
                    currentAreaName = getIntent().getStringExtra("mapAreaName");
                    mapAreaName = currentAreaName;
                    currentAreaId = getIntent().getIntExtra("mapAreaId", -1);
                    mapAreaId = currentAreaId;
                    if (mapAreaId != -1) {
                        isGetCurrentAreaData = true;
                        getBikeSiteByArea();
                    }
                }
                break;
            case getSiteByArea:
                hideProgressDialog();
                bikeSiteList = getIntent().getParcelableArrayListExtra("bikeSiteList");
                // A missing or empty list leaves the markers that were drawn before.
                if (bikeSiteList != null && bikeSiteList.size() > 0) {
                    displayBikeSites(false);
                }
                if (isGetCurrentAreaData) {
                    mapAreaId = currentAreaId;
                    isGetCurrentAreaData = false;
                }
                break;
        }
    }

    @Override
    protected void onPostExecuteFailed(String method) {
        hideProgressDialog();
        Log.d(TAG, "onPostExecuteFailed");
        Log.d(TAG, "action = " + method);
        switch (Action.valueOf(method)) {
            case getCurrentArea:
                Toast.makeText(DashboardActivity.this, R.string.get_current_area_error, Toast.LENGTH_SHORT).show();
                break;
            case getSiteByArea:
                // On failure an empty list replaces both the field and the extra, so later redraws
                // clear the map and draw no old sites.
                bikeSiteList = new ArrayList<>();
                getIntent().putParcelableArrayListExtra("bikeSiteList", bikeSiteList);
                Toast.makeText(DashboardActivity.this, R.string.get_bike_sites_error, Toast.LENGTH_SHORT).show();
                if (isGetCurrentAreaData) {
                    isGetCurrentAreaData = false;
                }
                break;

        }
    }

    /**
     * Clears the map, then draws either every site inside the visible screen area or only the site
     * closest to lastKnownLocation, which it also centers at zoom 19. The nearest mode reads
     * lastKnownLocation inside the loop, so its callers check it for null first.
     */
    private void displayBikeSites(boolean isNearest) {
        if (isDestoried) return;
        if (baiduMap != null) {
            baiduMap.clear();
        }
        if (bikeSiteList != null && bikeSiteList.size() > 0) {
            if (!isNearest) {
                ArrayList<BikeSite> visibleBikeSites = filterBikeSite(bikeSiteList);
                dashboardHelper.DisplayMarkers(visibleBikeSites);
            } else {
                // Starts from a large sentinel distance and the first site, so a list of one site
                // returns that site; because the comparison is strict, a tie keeps the earlier
                // site.
                double shortestDistance = 1000000000;
                BikeSite nearestSite = bikeSiteList.get(0);
                for (BikeSite site : bikeSiteList) {
                    double latitude = site.getLatitude();
                    double longitude = site.getLongitude();
                    LatLng latLng = new LatLng(latitude,longitude);
                    LatLng currentLatLng = new LatLng(lastKnownLocation.getLatitude(),lastKnownLocation.getLongitude());
                    double distance = DistanceUtil.getDistance(latLng, currentLatLng);
                    if (distance < shortestDistance) {
                        shortestDistance = distance;
                        nearestSite = site;
                    }
                }
                dashboardHelper.DisplayMarker(nearestSite);
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(nearestSite.getLatitude(),nearestSite.getLongitude()))
                        .zoom(19).build());
                baiduMap.setMapStatus(mMapStatusUpdate);
            }
        }
    }

    /**
     * Keeps the sites whose projected screen point lies strictly inside the map view; if the map
     * has no projection yet, no site is kept.
     */
    private ArrayList<BikeSite> filterBikeSite(List<BikeSite> bikeSites) {
        ArrayList<BikeSite> visibleBikeSites = new ArrayList<>();
        for (BikeSite site : bikeSites) {
            Projection projection = baiduMap.getProjection();
            if (projection != null) {
                Point point = projection.toScreenLocation(new LatLng(site.getLatitude(), site.getLongitude()));
                if (isPointInVisibleMap(point)) {
                    visibleBikeSites.add(site);
                }
            }
        }
        return visibleBikeSites;
    }

    private boolean isPointInVisibleMap(Point point) {
        int mapWidth = mapView.getWidth();
        int mapHeight = mapView.getHeight();
        // Edges are exclusive: a point at x 0, or at x equal to the width, counts as off screen.
        if (point.x > 0 && point.x < mapWidth && point.y > 0 && point.y < mapHeight) {
            return true;
        }
        return false;
    }

    /**
     * Finds a loaded site by exact equality of both coordinates and returns the first match, or
     * null when nothing matches or no list is loaded.
     */
    public BikeSite getSite(double lat, double lng) {
        BikeSite bikeSite = null;
        if (bikeSiteList != null && bikeSiteList.size() > 0) {
            for (BikeSite site : bikeSiteList) {
                if (site.getLatitude() == lat && site.getLongitude() == lng) {
                    bikeSite = site;
                    break;
                }
            }
        }
        return bikeSite;
    }

    /**
     * Puts the my-location point at the given coordinates in following mode and animates the
     * camera there at zoom 17, inside the 15 to 19 range set in initMap.
     */
    private void centerLocationInMap(Location location) {
        MyLocationData.Builder builder = new MyLocationData.Builder();
        builder.latitude(location.getLatitude()).longitude(location.getLongitude());
        MyLocationData data = builder.build();
        baiduMap.setMyLocationData(data);
        baiduMap.setMyLocationConfigeration(
                new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                location.getLongitude()), 17.0f);
        baiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * The progress dialog is shown before the request, and the success and failure paths for this
     * action both hide it.
     */
    private void getBikeSiteByArea() {
        showProgressDialog(getString(R.string.get_bike_sites));
        postAsync(Action.getSiteByArea.name());
    }


    private void getCurrentArea() {
        showProgressDialog(getString(R.string.get_current_area));
        postAsync(Action.getCurrentArea.name());
    }


    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location == null) {
                return;
            } else {
                double lng = location.getLongitude();
                double lat = location.getLatitude();
                // A fix is usable when either coordinate is above 0.00001; otherwise the method
                // returns and the client keeps running to try again.
                if (lat > 0.00001 || lng > 0.00001) {
                    lastKnownLocation = new Location(location.getLatitude(), location.getLongitude());
                    Log.i(TAG, "onReceiveLocation lat:" + lat +
                            " lng:" + lng + " city:" + location.getCity() + " Addr:" +
                            location.getAddrStr());
                    // The client stops after a usable fix, so each resume yields one fix instead
                    // of one every scan span.
                    mLocationClient.stop();
                } else {
                    //获取有效位置信息失败，继续获取
                    return;
                }
            }
            // Only the first usable fix centers the map and starts the area lookup; fixes after a
            // later resume only update lastKnownLocation.
            if (isFirstLocation) {
                isFirstLocation = false;
                centerLocationInMap(lastKnownLocation);
                getCurrentArea();
            }
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only markers whose extras carry a site under bikeSiteInfo get an info window; for any
        // other marker the method returns false.
        Bundle bundle = marker.getExtraInfo();
        if (bundle != null) {
            BikeSite site = bundle.getParcelable("bikeSiteInfo");
            if (site != null) {
                BikeMarker bikeMarker = new BikeMarker(this, site);
                LatLng latLng = marker.getPosition();
                View markerView = bikeMarker.toMarkerView(mapAreaId, currentAreaId);
                // Tapping the window's own view closes it again.
                markerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        baiduMap.hideInfoWindow();
                    }
                });
                InfoWindow mInfoWindow = new InfoWindow(markerView, latLng, -44);
                baiduMap.showInfoWindow(mInfoWindow);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Each finished pan or zoom redraws the markers, so only the sites in the new visible area
        // are shown.
        displayBikeSites(false);
    }

    @Override
    public void updateConnectivityStatus(final boolean hasConnectivity, final boolean isFailover) {
        // The callback may come from another thread, so the view change is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failover counts as connected, so the buttons stay enabled.
                updateViewNetworkStatus(hasConnectivity || isFailover);
            }
        });
    }

    /**
     * Only the refresh, city and search buttons are toggled; the other buttons stay usable without
     * a connection.
     */
    private void updateViewNetworkStatus(boolean hasNetworkConnected) {
        setButtonStatus(findViewById(R.id.refresh_data), hasNetworkConnected);
        setButtonStatus(findViewById(R.id.switch_city), hasNetworkConnected);
        setButtonStatus(findViewById(R.id.search_button), hasNetworkConnected);
    }

    /**
     * Null views are skipped; setting both clickable and enabled keeps a disabled button from
     * taking clicks.
     */
    protected void setButtonStatus(View view, boolean enable) {
        if (view != null) {
            view.setClickable(enable);
            view.setEnabled(enable);
        }
    }
}
