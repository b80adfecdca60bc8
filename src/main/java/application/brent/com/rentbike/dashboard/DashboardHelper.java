package application.brent.com.rentbike.dashboard;

import android.os.Bundle;

import application.brent.com.rentbike.R;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Draws bike sites on the dashboard's map, one marker per site carrying the site as "bikeSiteInfo".
 */
public class DashboardHelper {
    private DashboardActivity activity;

    public DashboardHelper(DashboardActivity activity) {
        // The map does not exist yet: it is looked up only when drawing.
        this.activity = activity;
    }

    public void DisplayMarkers(List<BikeSite> bikeSites) {
        for (BikeSite site : bikeSites) {
            DisplayMarker(site);
        }
    }

    public void DisplayMarker(BikeSite site) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("bikeSiteInfo", site);
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(site.getLatitude(), site.getLongitude()))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.site_marker))
                .extraInfo(bundle);
        activity.getBaiduMap().addOverlay(options);
    }
}
