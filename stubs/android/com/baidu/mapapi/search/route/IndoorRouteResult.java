// Stand-in for the Baidu search SDK's IndoorRouteResult (not served by any registry).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
