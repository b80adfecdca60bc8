/*
 * Builds the popup view for one site from its counts and, when the map shows the user's area and a
 * last location is known, adds the straight-line distance from that location.
 */
package application.brent.com.rentbike.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import application.brent.com.rentbike.Location;
import application.brent.com.rentbike.R;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * The window shown over a tapped site: its name, address, bikes, free docks and, on the user's
 * own area, its distance from the user.
 */
public class BikeMarker {
    private Context context;
    private BikeSite site;

    public BikeMarker(Context context, BikeSite site) {
        this.context = context;
        this.site = site;
    }

    public View toMarkerView(int mapAreaId, int currentAreaId) {
        // Inflated without a parent, so each call returns a new detached view for the map to show.
        View view = LayoutInflater.from(context).inflate(R.layout.bike_marker, null);
        ((TextView) view.findViewById(R.id.site_name)).setText(site.getName());
        ((TextView) view.findViewById(R.id.site_address)).setText(site.getAddress());
        ((TextView) view.findViewById(R.id.site_bikes)).setText(context.getString(R.string.bikes_available, site.getAvailable()));
        ((TextView) view.findViewById(R.id.site_docks)).setText(context.getString(R.string.docks_free, site.getFreeDocks()));
        // Flags counts that came from the local cache rather than the server.
        if (site.isLocal()) {
            view.findViewById(R.id.site_cached).setVisibility(View.VISIBLE);
        }
        // The last known location is read from DashboardActivity's static state and may be null,
        // in which case no distance is shown.
        Location location = DashboardActivity.getLastKnownLocation();
        if (mapAreaId == currentAreaId && location != null) {
            // Math.round turns, for example, 1234.6 into 1235 before it is put into the distance
            // string.
            double distance = DistanceUtil.getDistance(new LatLng(site.getLatitude(), site.getLongitude()),
                    new LatLng(location.getLatitude(), location.getLongitude()));
            TextView distanceView = (TextView) view.findViewById(R.id.site_distance);
            distanceView.setText(context.getString(R.string.distance, Math.round(distance)));
            distanceView.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
