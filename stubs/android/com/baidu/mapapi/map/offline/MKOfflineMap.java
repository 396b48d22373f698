// Stand-in for the Baidu map SDK's MKOfflineMap (not served by any registry): no offline data to fetch, so nothing starts.
package com.baidu.mapapi.map.offline;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;

    public boolean init(MKOfflineMapListener listener) {
        return true;
    }

    public MKOLUpdateElement getUpdateInfo(int cityId) {
        return null;
    }

    public boolean start(int cityId) {
        return false;
    }

    public boolean pause(int cityId) {
        return false;
    }

    public boolean remove(int cityId) {
        return false;
    }

    public void destroy() {
    }
}
