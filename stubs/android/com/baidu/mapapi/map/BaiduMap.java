// Stand-in for the Baidu map SDK's BaiduMap (not served by any registry): keeps its overlays, status and listeners; the info window view goes into the MapView.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlays, heat map, traffic and my-location data are only kept, never drawn, so no marker click
 * ever reaches the listener. animateMapStatus jumps at once instead of animating as the SDK does,
 * and each change calls only onMapStatusChangeStart and onMapStatusChangeFinish, right away.
 */
public class BaiduMap {
    private final MapView view;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private MyLocationData locationData;
    private HeatMap heatMap;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    /** The overlays now on the map, in drawing order. */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.addView(window.view);
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void removeMarkerClickListener(OnMarkerClickListener listener) {
        if (markerClickListener == listener) {
            markerClickListener = null;
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public void addHeatMap(HeatMap heatMap) {
        this.heatMap = heatMap;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
