// Stand-in for the Baidu search SDK's RoutePlanSearch (not served by any registry): answers a driving search on the main thread with the straight line through its points.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final List<LatLng> points = new ArrayList<LatLng>();
        points.add(option.from.getLocation());
        for (PlanNode node : option.passBy) {
            points.add(node.getLocation());
        }
        points.add(option.to.getLocation());
        final OnGetRoutePlanResultListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DrivingRouteResult result = new DrivingRouteResult(
                        Collections.singletonList(new DrivingRouteLine(points)));
                result.error = SearchResult.ERRORNO.NO_ERROR;
                target.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    /**
     * The body is empty here, so a route that drivingSearch already posted still reaches its
     * listener; the Baidu SDK's destroy releases the search.
     */
    public void destroy() {
    }
}
