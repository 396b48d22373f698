/*
 * Shows order pick-up or drop-off points as markers on a Baidu map, lets the driver choose a
 * destination, and plans a driving route from the driver's current position through every marked
 * point to that destination. The "type" extra decides which coordinates are marked. onCreate fills
 * passPoints and draws the markers. drawRoute rebuilds both and sends a driving search, and
 * routeCallback draws the first route line returned and reveals the start button. The start button
 * hands the same point sequence to the navigation SDK, whose RoutePlanCallback opens
 * StartGuideActivity. Navigation is set up in onStart when external storage is mounted, and a
 * "com.draratra.driver.showmain" broadcast with type 1 closes the screen.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.util.AppUtils;
import com.draratra.xfqc.driver.util.RouteOverlay;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click and map-status listener, so tapping the end-point panel can route
 * to wherever the map was last left.
 */
public class PlanActivity extends Activity implements View.OnClickListener, BaiduMap.OnMapStatusChangeListener {

    /**
     * 加载中的对话框
     */
    public Dialog loadingDialog;
    private MapView mapView;
    private BaiduMap baiduMap;
    private RelativeLayout endPointLayout;
    private RoutePlanSearch routeSearch;
    /**
     * Read by PlanRouteOverlay; while false the route overlay gets no start or end icon. Nothing
     * in this class sets it to true.
     */
    boolean showRouteIcons = false;
    /**
     * centerLat and centerLng change only in onMapStatusChangeFinish, so they stay 0.0 until the
     * first drag or zoom finishes.
     */
    private double centerLat;
    private double centerLng;
    /**
     * Assigned by drawRoute; the start button reads it as the final navigation node.
     */
    private LatLng endLatLng;
    private TextView endText;
    private ImageView backView;
    private Button startButton;
    /**
     * Converted coordinates of the marked order points, in intent order. They feed the markers,
     * the driving search's via points and the navigation node list.
     */
    private ArrayList<LatLng> passPoints;
    private LinearLayout searchLayout;
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        mapView = (MapView) findViewById(R.id.mapview);
        startButton = (Button) findViewById(R.id.btn_point_s);
        startButton.setOnClickListener(this);
        endPointLayout = (RelativeLayout) findViewById(R.id.rl_point_e);
        endPointLayout.setOnClickListener(this);

        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        searchLayout = (LinearLayout) findViewById(R.id.ll_point);
        searchLayout.setOnClickListener(this);
        endText = (TextView) findViewById(R.id.tv_end);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapStatusChangeListener(this);
        routeSearch = RoutePlanSearch.newInstance();
        // The listener is attached before any search can be sent, since drawRoute is only
        // reachable from later clicks and results.
        routeSearch.setOnGetRoutePlanResultListener(routeCallback);
        mapView.showZoomControls(false);
        // Created here but shown only by drawRoute; routeCallback, initNaviSettings and
        // RoutePlanCallback cancel it.
        loadingDialog = AppUtils.createLoadingDialog(this, "加载中");

        // 获取上个页面传值
        List<Order> list = (List<Order>) getIntent().getSerializableExtra("list");
        passPoints = new ArrayList<>();
        // "start" marks each order's start coordinates with icon_start, and "end" marks its end
        // coordinates with icon_end. Any other value leaves the map and passPoints empty.
        // Coordinates arrive as strings, so a non-numeric one throws NumberFormatException.
        if (getIntent().getStringExtra("type").equals("start")) {
            for (Order order : list) {
                double slat = Double.parseDouble(order.getStartLat());
                double slon = Double.parseDouble(order.getStartLon());
                LatLng sll = new LatLng(slat, slon);
                addMarker(sll, R.drawable.icon_start);
            }
        } else if (getIntent().getStringExtra("type").equals("end")) {
            for (Order order : list) {
                double elat = Double.parseDouble(order.getEndLat());
                double elon = Double.parseDouble(order.getEndLon());
                LatLng ell = new LatLng(elat, elon);
                addMarker(ell, R.drawable.icon_end);
            }
        }


        // The camera centres at zoom 12 on the driver's position held by MainActivity.instance,
        // not on the markers.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(
                MainActivity.instance.latitude, MainActivity.instance.longitude), 12));

        TApplication.getInstance().addActivity(this);

        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter("com.draratra.driver.showmain");
        // Unregistered in onDestroy, so these two calls must stay paired or the receiver leaks.
        registerReceiver(finishReceiver, filter);

        PgyCrashManager.register(this);
    }

    //组装经纬度  添加marker
    public void addMarker(LatLng ll, int icon) {
        // The point is converted by CoordinateConverter from COMMON coordinates. The converted
        // value is both stored and drawn, so markers and route via points coincide. Each call
        // appends, so passPoints follows call order.
        LatLng converted = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(ll).convert();
        passPoints.add(converted);
        // 构建Marker图标
        BitmapDescriptor bitmp = BitmapDescriptorFactory
                .fromResource(icon);
        OverlayOptions option = new MarkerOptions().position(converted).icon(bitmp);
        // 在地图上添加Marker，并显示
        baiduMap.addOverlay(option);
    }

    /**
     * Passed to BaiduNaviManager.init; every message falls to the empty default branch.
     */
    private Handler naviHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, whether from the back button, the finish broadcast or the system.
        Intent intent = new Intent("com.draratra.driver.orderlistrefresh");
        sendBroadcast(intent);
        PgyCrashManager.unregister();
        unregisterReceiver(finishReceiver);
        // The route search and the map view are released only here, after the receiver is gone.
        routeSearch.destroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        // Nothing in this class sets MainActivity.isForeground back to false.
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Navigation init is attempted on every start. If the directory check fails,
        // BaiduNaviManager.isNaviInited stays false and the start button does nothing.
        if (ensureAppDir()) {
            initNavi();
        }
        super.onStart();
    }

    private String storagePath;

    /**
     * Returns false when there is no storage path or mkdir throws, and true otherwise. It also
     * stores storagePath for initNavi.
     */
    private boolean ensureAppDir() {
        storagePath = getStoragePath();
        if (storagePath == null) {
            return false;
        }
        // This folder name is passed to BaiduNaviManager.init as well.
        File appDir = new File(storagePath, "QuJianPinCheDriver");

        if (!appDir.exists()) {
            try {
                appDir.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void initNavi() {
        // Of the four callbacks, only initSuccess acts: it applies the navigation settings.
        BaiduNaviManager.getInstance().init(this, storagePath, "QuJianPinCheDriver", new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
            }

            @Override
            public void initSuccess() {
                initNaviSettings();
            }

            @Override
            public void initStart() {

            }

            @Override
            public void initFailed() {

            }
        }, null, naviHandler, null);
    }
    /**
     * sd卡路径
     */
    private String getStoragePath() {
        // Returns null unless external storage reports MEDIA_MOUNTED, in which case ensureAppDir
        // gives up.
        String sdcardPath = null;
        boolean sdcardExist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
        sdcardPath = sdcardExist ? Environment.getExternalStorageDirectory().toString() : null;
        return sdcardPath;
    }

    private void initNaviSettings() {
        // 导航设置
        BNaviSettingManager.setDayNightMode(1);
        BNaviSettingManager.setShowTotalRoadConditionBar(1);
        BNaviSettingManager.setVoiceMode(0);
        BNaviSettingManager.setPowerSaveMode(1);
        BNaviSettingManager.setRealRoadCondition(1);
        // Cancelling is harmless when the dialog is not showing, which is the usual case when init
        // finishes in onStart.
        loadingDialog.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_point:
                Intent iSearch = new Intent(PlanActivity.this, SearchActivity.class);
                // Request code 199 is matched in onActivityResult.
                startActivityForResult(iSearch, 199);
                break;
            case R.id.btn_point_s:

                // Does nothing until navigation has initialised. The list holds the current position
                // (sNode), then the pass points in order, with the destination last, as the route
                // drawn. sNode is also passed to the callback. BNRoutePlanNode takes longitude before
                // latitude.
                if (BaiduNaviManager.isNaviInited()) {
                    BNRoutePlanNode sNode = new BNRoutePlanNode(MainActivity.instance.longitude, MainActivity.instance.latitude, "", null, 3);
                ArrayList<BNRoutePlanNode> navigations = new ArrayList<>();
                navigations.add(sNode);
                for(LatLng ll : passPoints){
                    BNRoutePlanNode node = new BNRoutePlanNode(ll.longitude, ll.latitude, "", null, 3);
                    navigations.add(node);
                }

                // endLatLng comes from the most recent drawRoute call.
                BNRoutePlanNode eNode = new BNRoutePlanNode(endLatLng.longitude, endLatLng.latitude, "", null, 3);
                navigations.add(eNode);
                BaiduNaviManager.getInstance().launchNavigator(this, navigations, 1, true, new RoutePlanCallback(sNode));
                }
                break;
            case R.id.rl_point_e:
                // Routes to the map centre recorded when the last map movement finished.
                drawRoute(centerLat, centerLng);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog and sends an asynchronous driving search; routeCallback receives
     * the answer. Example: with three orders of type "start", three markers are redrawn, three via
     * nodes are added, and the destination is (lat, lng).
     */
    private void drawRoute(double lat, double lng) {
        // clear() also removes the order markers, so they are rebuilt from the intent below, as are the pass points.
        baiduMap.clear();
        passPoints.clear();

        loadingDialog.show();

        List<Order> list = (List<Order>) getIntent().getSerializableExtra("list");
        if (getIntent().getStringExtra("type").equals("start")) {
            for (Order order : list) {
                double slat = Double.parseDouble(order.getStartLat());
                double slon = Double.parseDouble(order.getStartLon());
                LatLng sll = new LatLng(slat, slon);
                addMarker(sll, R.drawable.icon_start);
            }
        } else if (getIntent().getStringExtra("type").equals("end")) {
            for (Order order : list) {
                double elat = Double.parseDouble(order.getEndLat());
                double elon = Double.parseDouble(order.getEndLon());
                LatLng ell = new LatLng(elat, elon);
                addMarker(ell, R.drawable.icon_end);
            }
        }

        endLatLng = new LatLng(lat, lng);
        // The end-point panel is hidden for every search, successful or not.
        endPointLayout.setVisibility(View.GONE);
        List<PlanNode> plan = new ArrayList<>();
        for(LatLng passPoint : passPoints){
            plan.add(PlanNode.withLocation(passPoint));
        }
        // The origin is the driver's position from MainActivity, the via points are passPoints in
        // order, and the destination is endLatLng.
        routeSearch.drivingSearch((new DrivingRoutePlanOption())
                .passBy(plan)
                .from(PlanNode.withLocation(new LatLng(MainActivity.instance.latitude, MainActivity.instance.longitude)))
                .to(PlanNode.withLocation(endLatLng)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 199 with result code 200 is handled; other results are ignored. A missing
        // "lat" or "lon" extra becomes 0.
        if (requestCode == 199 && resultCode == 200) {
            endText.setText(data.getStringExtra("addr"));
            double lon = data.getDoubleExtra("lon", 0);
            double lat = data.getDoubleExtra("lat", 0);
            // drawRoute takes latitude first, so lat and lon are passed in that order.
            drawRoute(lat, lon);
        }
    }

    /**
     * Draws a route line on the given map; only the start and end icons are customised.
     */
    private class PlanRouteOverlay extends RouteOverlay {
        public PlanRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartIcon() {
            return showRouteIcons ? BitmapDescriptorFactory.fromResource(R.drawable.icon_st) : null;
        }

        @Override
        public BitmapDescriptor getEndIcon() {
            return showRouteIcons ? BitmapDescriptorFactory.fromResource(R.drawable.icon_en) : null;
        }
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // target is the map centre after a drag or zoom; the end-point tap uses it.
        LatLng mCenterLatLng = mapStatus.target;
        centerLat = mCenterLatLng.latitude;
        centerLng = mCenterLatLng.longitude;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    OnGetRoutePlanResultListener routeCallback = new OnGetRoutePlanResultListener() {

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {}

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {}

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            // Any result other than NO_ERROR ends here with a toast and the dialog cancelled.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(PlanActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                loadingDialog.cancel();
                return;
            }
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                PlanRouteOverlay routeOverlay = new PlanRouteOverlay(baiduMap);
                baiduMap.setOnMarkerClickListener(routeOverlay);
                // Only the first of the returned route lines is drawn, and zoomToSpan fits the map
                // to it.
                DrivingRouteLine routeLine = result.getRouteLines().get(0);
                routeOverlay.setData(routeLine);
                routeOverlay.addToMap();
                routeOverlay.zoomToSpan();
                baiduMap.removeMarkerClickListener(routeOverlay);
                loadingDialog.cancel();
                // The start button becomes visible only after a route has been drawn successfully.
                startButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {}

    };

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }


    /**
     * Keeps the start node so the guide screen receives the same starting point used for route
     * calculation.
     */
    public class RoutePlanCallback implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode routeNode = null;
        public RoutePlanCallback(BNRoutePlanNode node) {
            routeNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Log.e("-------------", "-------------算路成功");
            Intent intent = new Intent(PlanActivity.this, StartGuideActivity.class);
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an already running StartGuideActivity forward
            // instead of creating another.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("routePlanNode", routeNode);
            startActivity(intent);
            loadingDialog.cancel();
        }

        @Override
        public void onRoutePlanFailed() {
            Toast.makeText(PlanActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
            // On failure the screen stays open and the driver can press start again.
            loadingDialog.cancel();
        }

    }

    /**
     * 收到关闭广播时结束当前页面
     */
    class FinishReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "type" extra reads as 0, so only an explicit 1 closes the screen.
            int type = intent.getIntExtra("type",0);
            if (type == 1){
                finish();
            }
        }
    }
}
