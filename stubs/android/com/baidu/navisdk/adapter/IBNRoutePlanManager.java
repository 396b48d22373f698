// Stand-in for the Baidu navi SDK's route plan manager (not served by any registry): tells the handler at once that the route is planned (message 8000).
package com.baidu.navisdk.adapter;

import android.os.Bundle;
import android.os.Handler;

import java.util.List;

public class IBNRoutePlanManager {
    public static final int MSG_NAVI_ROUTE_PLAN_TO_NAVI = 8000;

    public void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle options, Handler handler) {
        handler.sendEmptyMessage(MSG_NAVI_ROUTE_PLAN_TO_NAVI);
    }
}
