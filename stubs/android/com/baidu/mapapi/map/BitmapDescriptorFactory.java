// Stand-in for the Baidu map SDK's BitmapDescriptorFactory (not served by any registry): icons from drawable resources.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
