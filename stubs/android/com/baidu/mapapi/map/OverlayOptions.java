// Stand-in for the Baidu map SDK's OverlayOptions (not served by any registry): describes an overlay for BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
