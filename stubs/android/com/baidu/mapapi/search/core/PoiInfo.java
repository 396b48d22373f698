// Stand-in for the Baidu search SDK's PoiInfo (not served by any registry): one place found by a POI search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public LatLng location;
    public String name;
    public String city;
    public String address;
}
