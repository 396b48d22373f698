// Stand-in for the Baidu search SDK's DistrictResult (not served by any registry).
package com.baidu.mapapi.search.district;

import com.baidu.mapapi.search.core.SearchResult;

public class DistrictResult extends SearchResult {
}
