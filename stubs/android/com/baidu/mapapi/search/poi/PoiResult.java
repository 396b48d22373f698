// Stand-in for the Baidu search SDK's PoiResult (not served by any registry): the places a POI search found
// (error NETWORK_ERROR until the search answers).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
    final List<PoiInfo> places = new ArrayList<PoiInfo>();

    PoiResult() {
        error = ERRORNO.NETWORK_ERROR;
    }

    public List<PoiInfo> getAllPoi() {
        return places;
    }
}
