// Stand-in for the Baidu search SDK's SearchResult (not served by any registry): the error code every search result carries.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error;

    public enum ERRORNO {
        NO_ERROR, AMBIGUOUS_ROURE_ADDR, AMBIGUOUS_KEYWORD, RESULT_NOT_FOUND, KEY_ERROR, NETWORK_ERROR,
        NETWORK_TIME_OUT, NOT_SUPPORT_BUS, NOT_SUPPORT_BUS_2CITY, PERMISSION_UNFINISHED, ST_EN_TOO_NEAR
    }
}
