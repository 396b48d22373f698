// Stand-in for the Baidu map SDK's MKOLUpdateElement (not served by any registry): state of one city's offline download.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
    public static final int DOWNLOADING = 1;

    public int status;
    public String cityName;
    public int ratio;
}
