package com.draratra.xfqc.driver.util;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route: the line through its points and a marker at each end. Subclasses pick
 * the line colour and the end icons; a null icon draws no marker at that end.
 */
public abstract class RouteOverlay extends MapOverlayManager {
    private DrivingRouteLine routeLine = null;

    public RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine line) {
        routeLine = line;
    }

    @Override
    public List<OverlayOptions> buildOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        if (routeLine == null) {
            return options;
        }
        List<LatLng> points = routeLine.getWayPoints();
        options.add(new PolylineOptions().points(points).color(getLineColor()));
        if (getStartIcon() != null) {
            options.add(new MarkerOptions().position(points.get(0)).icon(getStartIcon()));
        }
        if (getEndIcon() != null) {
            options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(getEndIcon()));
        }
        return options;
    }

    /**
     * Replaces what this overlay drew before with the current route.
     */
    public void addToMap() {
        addOverlays();
    }

    /**
     * Fits the map to every point of the route, drawn markers or not.
     */
    public void zoomToSpan() {
        if (map == null || routeLine == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : routeLine.getWayPoints()) {
            builder.include(point);
        }
        map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /**
     * Defaults to the blue the order screens use.
     */
    public int getLineColor() {
        return Color.rgb(18, 183, 246);
    }

    public BitmapDescriptor getStartIcon() {
        return null;
    }

    public BitmapDescriptor getEndIcon() {
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
