// Stand-in for the Baidu map SDK's CoordinateConverter (not served by any registry): identity conversion, since the stand-in map uses one coordinate system.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType { COMMON }

    private LatLng point;

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        this.point = point;
        return this;
    }

    public LatLng convert() {
        return point;
    }
}
