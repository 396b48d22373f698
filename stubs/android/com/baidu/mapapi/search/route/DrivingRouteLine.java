// Stand-in for the Baidu search SDK's DrivingRouteLine (not served by any registry): straight segments through its points, length in metres, time at 40 km/h.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

public class DrivingRouteLine {
    private static final double METRES_PER_SECOND = 40000 / 3600.0;

    private final List<LatLng> wayPoints;
    private final int distance;

    DrivingRouteLine(List<LatLng> wayPoints) {
        this.wayPoints = wayPoints;
        double metres = 0;
        for (int i = 1; i < wayPoints.size(); i++) {
            metres += DistanceUtil.getDistance(wayPoints.get(i - 1), wayPoints.get(i));
        }
        distance = (int) Math.round(metres);
    }

    /** The points the line runs through, start first and end last. */
    public List<LatLng> getWayPoints() {
        return wayPoints;
    }

    /** Metres. */
    public int getDistance() {
        return distance;
    }

    /** Seconds. */
    public int getDuration() {
        return (int) Math.round(distance / METRES_PER_SECOND);
    }
}
