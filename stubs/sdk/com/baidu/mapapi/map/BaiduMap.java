// Stand-in for the Baidu map SDK's BaiduMap (not Baidu's code), written for this project:
// keeps the map status and the overlays of a MapView, and draws markers and the info window
// as views on the MapView's surface.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The surface handles no touch, so the map never pans or zooms by gesture as the Baidu SDK's map
 * does; the status changes only through setMapStatus(), animateMapStatus() and
 * setMaxAndMinZoomLevel().
 */
public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final int NO_SIZE_PX = 24;

    private final FrameLayout surface;
    private final Projection projection;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();

    private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
    private float maxZoom = 21;
    private float minZoom = 3;
    private InfoWindow infoWindow;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;

    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;

    BaiduMap(MapView mapView, FrameLayout surface) {
        this.surface = surface;
        this.projection = new Projection(this, mapView);
    }

    /**
     * The location settings are only stored: this stub draws no location layer, while the Baidu
     * SDK shows the user's location on the map when it is enabled and data is set.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
        float zoom = clampZoom(status.zoom);
        if (zoom != status.zoom) {
            status = new MapStatus(status.target, zoom);
            placeViews();
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    /** Not animated: the update is applied at once, like setMapStatus(). */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * Only MarkerOptions are taken here. The Baidu SDK's addOverlay also adds other overlay kinds,
     * such as polylines and circles, which throw in this stub.
     */
    public Overlay addOverlay(OverlayOptions options) {
        if (!(options instanceof MarkerOptions)) {
            throw new IllegalArgumentException("only MarkerOptions are supported");
        }
        MarkerOptions markerOptions = (MarkerOptions) options;
        if (markerOptions.position == null) {
            throw new IllegalArgumentException("marker position is null");
        }
        final Marker marker = new Marker(markerOptions.position, markerOptions.extraInfo);
        ImageView view = new ImageView(surface.getContext());
        if (markerOptions.icon != null) {
            view.setImageResource(markerOptions.icon.resId);
        }
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (view.getDrawable() == null || view.getDrawable().getIntrinsicWidth() <= 0
                || view.getDrawable().getIntrinsicHeight() <= 0) {
            width = NO_SIZE_PX;
            height = NO_SIZE_PX;
        }
        view.setContentDescription("marker");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        marker.view = view;
        markers.add(marker);
        // Below the info window, which stays on top.
        int index = infoWindow != null ? surface.indexOfChild(infoWindow.view) : -1;
        surface.addView(view, index, new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT));
        place(view, marker.getPosition(), 0);
        return marker;
    }

    public void clear() {
        for (Marker marker : markers) {
            surface.removeView(marker.view);
        }
        markers.clear();
        hideInfoWindow();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        View view = window.view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams own = view.getLayoutParams();
        int width = own != null ? own.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = own != null ? own.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        infoWindow = window;
        surface.addView(view, new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT));
        place(view, window.position, window.yOffset);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            surface.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    /** Puts every marker view and the info window at its projected point. */
    void placeViews() {
        for (Marker marker : markers) {
            place(marker.view, marker.getPosition(), 0);
        }
        if (infoWindow != null) {
            place(infoWindow.view, infoWindow.position, infoWindow.yOffset);
        }
    }

    private void apply(MapStatusUpdate update) {
        LatLng target = update.target != null ? update.target : status.target;
        float zoom = Float.isNaN(update.zoom) ? status.zoom : update.zoom;
        status = new MapStatus(target, clampZoom(zoom + update.zoomBy));
        placeViews();
        final MapStatus changed = status;
        // The three listener calls come together in one posted run with the final status. The
        // Baidu SDK spreads them over a gesture or an animation.
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = statusListener;
                if (listener != null) {
                    listener.onMapStatusChangeStart(changed);
                    listener.onMapStatusChange(changed);
                    listener.onMapStatusChangeFinish(changed);
                }
            }
        });
    }

    private float clampZoom(float zoom) {
        return Math.max(minZoom, Math.min(maxZoom, zoom));
    }

    /** Moves view so its bottom-centre sits at the projected point, shifted down by yOffset. */
    private void place(View view, LatLng position, int yOffset) {
        Point point = projection.toScreenLocation(position);
        int width;
        int height;
        if (view.getWidth() > 0 && !view.isLayoutRequested()) {
            width = view.getWidth();
            height = view.getHeight();
        } else {
            // Not laid out yet: measure it the way the surface will.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            view.measure(childSpec(surface.getWidth(), lp.width), childSpec(surface.getHeight(), lp.height));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }
        view.setTranslationX(point.x - width / 2f);
        view.setTranslationY(point.y + yOffset - height);
    }

    private static int childSpec(int parentSize, int childDimension) {
        int parentSpec = parentSize > 0
                ? View.MeasureSpec.makeMeasureSpec(parentSize, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        return ViewGroup.getChildMeasureSpec(parentSpec, 0, childDimension);
    }
}
