/*
 * Base class for drawing a set of overlays on a map. A subclass supplies options in
 * buildOverlayOptions, addOverlays replaces what this manager drew with new overlays built from
 * them, and clearOverlays removes them. zoomToOverlays fits the view to the markers among them.
 * Only overlays this manager added are tracked, so other map content is untouched. The marker and
 * polyline click interfaces are declared but not implemented here, so concrete subclasses must
 * handle clicks.
 */
package com.draratra.xfqc.driver.util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class MapOverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {
    BaiduMap map = null;
    private List<OverlayOptions> overlayOptions = null;
    /**
     * Filled alongside overlayOptions in addOverlays and emptied with it in clearOverlays; it
     * holds the overlay handles returned by the map, which removal needs.
     */
    List<Overlay> overlays = null;

    public abstract List<OverlayOptions> buildOverlayOptions();

    public MapOverlayManager(BaiduMap baidumap) {
        map = baidumap;
        if (overlayOptions == null) {
            overlayOptions = new ArrayList<OverlayOptions>();
        }
        if (overlays == null) {
            overlays = new ArrayList<Overlay>();
        }
    }

    public final void addOverlays() {
        if (map == null) {
            return;
        }
        // Clearing first means calling addOverlays again replaces the earlier overlays instead of
        // stacking duplicates.
        clearOverlays();
        List<OverlayOptions> list = buildOverlayOptions();
        if (list != null) {
            overlayOptions.addAll(buildOverlayOptions());
        }
        for (OverlayOptions option : overlayOptions) {
            overlays.add(map.addOverlay(option));
        }
    }

    public final void clearOverlays() {
        if (map == null) {
            return;
        }
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlayOptions.clear();
        overlays.clear();
    }

    public void zoomToOverlays() {
        // A null map or no overlays leaves the view unchanged.
        if (map == null || overlays.size()<=0) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay overlay : overlays) {
            // Only markers contribute points to the bounds; polylines and other shapes are ignored
            // when fitting the view.
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            }
        }
        map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }
}
