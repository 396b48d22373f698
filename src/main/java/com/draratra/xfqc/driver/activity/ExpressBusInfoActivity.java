/*
 * Shows one order's screen for a driver: a route map, the order details, a fare meter window and a
 * single bottom action button whose label decides the next server call. Requests go out through
 * DriverApi with this activity as its context. The public update methods such as updateOrderInfo,
 * updateMeterInfo and setAllowCash take their values from callers outside the class, and the
 * order-screen updates only repaint while the current order's id matches initialOrder. A Handler
 * heartbeat, app broadcasts for location, meter, cancel and finish events, and the system minute
 * tick keep the screen refreshed, with lastRefreshTime and arrived deciding whether another
 * refresh is scheduled. After the driver ends the trip, arrived switches meter readings from
 * fee-breakdown requests to a final fee request. Driver position is read from
 * MainActivity.instance, so that instance must hold a location before the car marker, routes or
 * navigation can work.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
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
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.baidu.navisdk.adapter.IBNRoutePlanManager;
import com.baidu.navisdk.adapter.IBNTTSManager;
import com.baidu.navisdk.adapter.IBaiduNaviManager;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.OnTrackListener;
import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.util.AppConfig;
import com.draratra.xfqc.driver.util.AppUtils;
import com.draratra.xfqc.driver.util.JsonUtil;
import com.draratra.xfqc.driver.util.RouteOverlay;
import com.draratra.xfqc.driver.entity.Order;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 快巴人信息界面
 */
public class ExpressBusInfoActivity extends Activity implements View.OnClickListener {
	private LinearLayout remarkLayout,
			peopleLayout; // 乘客名字，留言layout
	private LinearLayout downLayout, // 查看更多信息layout
			cancelLayout, // 改派/取消layout
			complainLayout, // 投诉 layout
			helpLayout; // 紧急求助layout
	private ImageView backIcon,
			contactIcon, // 联系乘客图标
			downIcon, // 查看更多信息图标
			positionIcon; // 导航图标
	private FrameLayout moreLayout; // 取消、紧急求助、投诉layout
	private LinearLayout moneyLayout, // 调度费、小费layout
			serverMoneyLayout, // 服务费layout
			cashLayout,	// 代人打车layout
			yyGroupLayout; // 预约标签组layout
	private View cancelView;
	private View helpView;
	private RelativeLayout startInvoLayout;
	private LinearLayout btnGroupLayout; // 底部按钮组
	private TextView titleText, // title text
			startPlaceText, // 起点位置
			endPlaceText, // 目的地位置
			peopleText, // 乘客姓名
			moneyText, // 预估费用
			serverMoneyText, // 服务费
			timeText, // 预约时间
			remarkText, // 留言/联系方式
			hintText, // 提示时间
			awardText, //车站快巴专享
			payStatusText;	//支付状态
	private TextView downText, // 显示更多信息/收起信息
			moreText; // 更多
	private Button confirmButton, // 确定按钮
			arriveButton;	// 已到达目的地
	private ImageButton emergencyButton; // 紧急求助
	private MapView mapView; // 百度地图
	private LinearLayout awardLayout;//车站快巴专享
	private BaiduMap baiduMap; // 地图
	private InfoWindow infoWindow; // 计价信息
	private TextView allMoneyText1, // 总费用
			allMoneyText2, // 总费用
			startDistanceText, // 起步里程
			startMoneyText, // 起步费
			distanceText, // 总里程
			distanceMoneyText, // 里程费
			allTimeText, // 总时长
			timeMoneyText; // 时长费
	private Marker carMarker; // 小车
	private OverlayOptions carOptions; // 小车参数
	private View meterView; // 计价信息
	private LocationManager locationManager; // gps
	private LinearLayout internetLayout; // 网络状态
	private TextView gpsHintText; // gps提示
	private SharedPreferences userPrefs;

	public Dialog loadingDialog; // 对话框

	private static final String[] PERMISSIONS = {
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.ACCESS_FINE_LOCATION};
	/**
	 * Set only through setAllowCash. It decides whether updateOrderInfo may show the cash row, and
	 * it is passed to computeFee when the final fee is requested.
	 */
	private boolean allowCash = false; // 是否允许代客下单
	/**
	 * Read by every click handler, receiver and meter path for its id, status, stage and
	 * coordinates, so it must be non-null once onCreate has looked it up.
	 */
	public Order order; // 传入页面的订单
	/**
	 * Compared by order id with order in updateOrderInfo and handleMeterDistance. If order ever
	 * held a different id, both methods would stop doing anything.
	 */
	private Order initialOrder = null; // 初始传入的订单
	private boolean pendingFlag = false;
	private LocationReceiver locationReceiver; // 定位广播接收器
	private FinishReceiver finishReceiver; // finish广播接收器
	private CancelOrderReceiver cancelReceiver;
	private MeterReceiver meterReceiver;
	/**
	 * Null until updateOrderInfo runs. After that it holds the suffix added after the live meter
	 * total: thank_tip "5.00" gives "元（小费5.00元）" and "0.00" gives just "元".
	 */
	private String tipText = null;
	/**
	 * Handles track-service replies. Status "0" passes the returned distance to
	 * handleMeterDistance, status "2" shows the returned message as a toast, and any other status
	 * is only printed. Both handled cases hop to the UI thread before they touch views or start
	 * fee requests.
	 */
	private OnTrackListener trackListener = new OnTrackListener() {

		// 请求失败回调接口
		@Override
		public void onRequestFailedCallback(String message) {
			System.out.println("track请求失败回调接口消息 : " + message);
		}

		// 查询历史轨迹回调接口
		@Override
		public synchronized void onQueryDistanceCallback(String response) {
			super.onQueryDistanceCallback(response);
			System.out.println("查询历史轨迹回调接口消息 : " + response);
			// The status is compared with equals, so getJsonString has to return a non-null string
			// for each response that reaches this point.
			String status = JsonUtil.getJsonString(ExpressBusInfoActivity.this, response, "status");
			if (status.equals("0")) {
				final String distance = JsonUtil.getJsonString(
						ExpressBusInfoActivity.this, response, "distance");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleMeterDistance(distance);
					}
				});
			}else if (status.equals("2")) {
				final String message = JsonUtil.getJsonString(
						ExpressBusInfoActivity.this, response, "message");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ExpressBusInfoActivity.this, message+"，请联系客服", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	};
	/**
	 * Released and set to null in onDestroy when it is set.
	 */
	LBSTraceClient traceClient; // 轨迹服务客户端

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_express_bus);
		// Reset before anything else, so a recreated screen starts in pre-arrival mode, where
		// meter readings ask for a fee breakdown and not the final fee.
		arrived = false; // 强制设置为未到达

		// A restored instance takes the order from saved state. A fresh start takes it from the
		// intent. Either is recorded as the initial order.
		if (savedInstanceState != null) {
			order = (Order) savedInstanceState.getSerializable("order");
			initialOrder = order;
		} else {
			order = (Order) getIntent().getSerializableExtra("order");
			initialOrder = (Order)getIntent().getSerializableExtra("order");
		}
		// Runs right after the lookup, so the intent or saved state must always carry an Order
		// under "order". A restored screen shares one object between order and initialOrder, so
		// this change applies to both.
		order.setOType("");
		userPrefs = getSharedPreferences("user", MODE_PRIVATE);
		// Must run after order is set, because initViews fills the screen from the order's fields
		// and calls updateOrderInfo.
		initViews();

		orderApi = new DriverApi(ExpressBusInfoActivity.this);
		// Stamped before the first refresh, so the heartbeat waits a full 8 seconds before it
		// schedules another one.
		lastRefreshTime = System.currentTimeMillis();
		orderApi.refreshOrder(order.getOrId());
		TApplication.getInstance().addActivity(ExpressBusInfoActivity.this); // 将Activity加入Activity池，以便关闭所有Activity时调用

		finishReceiver = new FinishReceiver(); // 注册finish广播
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
		// Each receiver registered here is unregistered in onDestroy. A receiver added here needs
		// a matching unregister there.
		registerAppReceiver(finishReceiver, intentFilter);

		PgyCrashManager.register(this);

		cancelReceiver = new CancelOrderReceiver(); // 接受取消单广播
		IntentFilter cancelFilter = new IntentFilter("com.draratra.driver.cancelorder");
		registerAppReceiver(cancelReceiver, cancelFilter);

		meterReceiver = new MeterReceiver();
		IntentFilter meterFilter = new IntentFilter("com.draratra.driver.meter");
		registerAppReceiver(meterReceiver, meterFilter);

		locationReceiver = new LocationReceiver();
		IntentFilter locationFilter = new IntentFilter("com.draratra.driver.location");
		registerAppReceiver(locationReceiver, locationFilter);

		// Calls updateTimeHint once a minute, so the reservation countdown keeps ticking without a
		// server refresh.
		registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

		orderApi.checkCanCash(order.getOrId());
		// The first beat comes after 1 second. heartbeatRunnable then reposts itself every 8
		// seconds until onDestroy removes it.
		handler.postDelayed(heartbeatRunnable, 1000); // 1s后启动心跳包
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only order is saved. On restore, onCreate points initialOrder at this same object.
		outState.putSerializable("order", order);
	}

	// 注册只接收本应用广播的接收器
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 on, a receiver for non-system broadcasts must say whether it is exported.
		// RECEIVER_NOT_EXPORTED keeps delivery to broadcasts from this app. Older versions take
		// the two-argument form, which has no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onStart() {
		// Navigation is set up only when external storage is mounted. Otherwise the navigation
		// branch in onActivityResult finds isNaviInited false and does nothing.
		if (createCacheDir()) {
			initNavi();
		}

		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Sets MainActivity's static foreground flag on every resume.
		MainActivity.isForeground = true;
		if (locationManager != null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// The listener is removed before it is added again, so repeated resumes keep a single
			// registration. Errors from the location service are swallowed.
			try {
				locationManager.removeGpsStatusListener(gpsStatusListener);
				locationManager.addGpsStatusListener(gpsStatusListener);
			} catch (Exception e) {
			}
		} else {
			// 添加gps状态改变监听（目前只能监听卫星的个数变化）
			try {
				locationManager.removeGpsStatusListener(gpsStatusListener);
				locationManager.addGpsStatusListener(gpsStatusListener);
			} catch (Exception e) {
			}
		}

		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// 计价信息窗口
		meterView = View.inflate(ExpressBusInfoActivity.this, R.layout.item_meter, null);
		// The meter view is shown later inside a map InfoWindow by updateCarPosition. A tap on it
		// reaches onClick, which opens MeterInfoActivity.
		meterView.setOnClickListener(this);
		allMoneyText1 = (TextView) meterView.findViewById(R.id.tv_all_money1);
		allMoneyText2 = (TextView) meterView.findViewById(R.id.tv_all_money2);
		startDistanceText = (TextView) meterView.findViewById(R.id.tv_start_distance);
		startMoneyText = (TextView) meterView.findViewById(R.id.tv_start_money);
		distanceText = (TextView) meterView.findViewById(R.id.tv_distance);
		distanceMoneyText = (TextView) meterView.findViewById(R.id.tv_distance_money);
		allTimeText = (TextView) meterView.findViewById(R.id.tv_all_time);
		timeMoneyText = (TextView) meterView.findViewById(R.id.tv_time_money);

		// 外围layout
		awardText = (TextView) findViewById(R.id.tv_award);
		titleText = (TextView) findViewById(R.id.tv_title);
		startPlaceText = (TextView) findViewById(R.id.tv_start_place);
		endPlaceText = (TextView) findViewById(R.id.tv_end_place);
		peopleText = (TextView) findViewById(R.id.tv_people);
		moneyText = (TextView) findViewById(R.id.tv_money);
		serverMoneyText = (TextView) findViewById(R.id.tv_server_money);
		remarkText = (TextView) findViewById(R.id.tv_remark);
		timeText = (TextView) findViewById(R.id.tv_time);
		hintText = (TextView) findViewById(R.id.tv_hint);
		contactIcon = (ImageView) findViewById(R.id.iv_contact);
		downText = (TextView) findViewById(R.id.tv_down);
		moreText = (TextView) findViewById(R.id.tv_more);
		awardLayout = (LinearLayout) findViewById(R.id.ll_award);

		btnGroupLayout = (LinearLayout) findViewById(R.id.ll_btn_group);
		yyGroupLayout = (LinearLayout) findViewById(R.id.ll_yy_group);
		moneyLayout = (LinearLayout) findViewById(R.id.ll_money);
		serverMoneyLayout = (LinearLayout) findViewById(R.id.ll_server_money);
		cashLayout = (LinearLayout) findViewById(R.id.ll_cash);
		peopleLayout = (LinearLayout) findViewById(R.id.ll_people);
		remarkLayout = (LinearLayout) findViewById(R.id.ll_remark);
		moreLayout = (FrameLayout) findViewById(R.id.rl_more);
		downLayout = (LinearLayout) findViewById(R.id.ll_down);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		complainLayout = (LinearLayout) findViewById(R.id.ll_complain);
		helpLayout = (LinearLayout) findViewById(R.id.ll_help);
		downIcon = (ImageView) findViewById(R.id.iv_down);

		confirmButton = (Button) findViewById(R.id.btn_already);
		emergencyButton = (ImageButton) findViewById(R.id.ib_emergency_help);
		arriveButton = (Button) findViewById(R.id.btn_arrive);
		backIcon = (ImageView) findViewById(R.id.iv_back);

		positionIcon = (ImageView) findViewById(R.id.iv_position);
		cancelView = findViewById(R.id.view_cancel);
		helpView = findViewById(R.id.view_help);
		mapView = (MapView) findViewById(R.id.mapview);
		payStatusText = (TextView)findViewById(R.id.tv_payStatus);
		startInvoLayout = (RelativeLayout) findViewById(R.id.rl_start_invo);

		internetLayout = (LinearLayout) findViewById(R.id.ll_internet);
		gpsHintText = (TextView) findViewById(R.id.tv_gps_hint);
		// Runs after internetLayout and gpsHintText have been found, because checkGpsState writes
		// to them. It also creates locationManager, which the GPS listener reads.
		initGps();
		baiduMap = mapView.getMap();
		baiduMap.setTrafficEnabled(true); // 开启路况
		// drawRoute only starts a driving search. The result arrives later at routePlanListener,
		// which draws the line.
		routeSearch = RoutePlanSearch.newInstance(); // 初始化路线检索实例
		routeSearch.setOnGetRoutePlanResultListener(routePlanListener);
		mapView.showZoomControls(false); // 隐藏百度自带的缩放按钮

		// An empty money shows as 0, and a tip other than "0.00" is appended. For example, money
		// "25" with tip "5.00" shows "25元（小费5.00元）".
		moneyText.setText(
				(TextUtils.isEmpty(order.getMoney())? "0":order.getMoney())+"元"+
				(TextUtils.isEmpty(order.getThankTip())||order.getThankTip().equals("0.00")? "":("（小费" + order.getThankTip() + "元）"))
		);
		// Times go in empty and tip, discount and service fee go in as "0.00". The first paint
		// therefore never starts a meter request from the stage 1 branch and sets tipText to just
		// "元".
		updateOrderInfo(
				order.getStartPlace(),
				order.getEndPlace(),
				order.getPhone(),
				order.getPeople(),
				order.getStatus(),
				order.getMoney(),
				order.getPayStatus(),
				order.getRemark(),
				order.getSubscribeTime(),
				order.getPStatus(),
				order.getYyStatus(),
				order.getCharteredBus(),
				"","","",
				"0.00",
				order.getOthers(),
				"0.00",
				"0.00"
		);
		String remark = order.getRemark();
		// A remark that holds a phone number or the calling-for-someone-else marker opens the
		// details panel at once. detailsExpanded is forced false first, so the expand branch below
		// always runs.
		if (!TextUtils.isEmpty(remark) && (remark.contains("tel:") || remark.contains("为他人叫车"))) {
			detailsExpanded = false;
			if (!detailsExpanded) {
				detailsExpanded = true;
				downIcon.setBackgroundResource(R.drawable.iconfont_up_one);
				downText.setText("隐藏更多信息");
				moneyLayout.setVisibility(View.VISIBLE);
				if(!order.getRemark().equals("")){
					remarkLayout.setVisibility(View.VISIBLE);
				}
				if(!order.getSubscribeTime().equals("")){
					yyGroupLayout.setVisibility(View.VISIBLE);
				}
				// The h_id discount of "0.00" means there is none, so the award row stays hidden.
				// getRemark, getSubscribeTime, getHId and getServerMoney are called with equals
				// and must not be null.
				if(!order.getHId().equals("0.00")){
					awardLayout.setVisibility(View.VISIBLE);
				}
				if(order.getStatus().equals("6")){
					if(!order.getServerMoney().equals("0.00")){
						serverMoneyLayout.setVisibility(View.VISIBLE);
					}
				}
			} else {
				detailsExpanded = false;
				downIcon.setBackgroundResource(R.drawable.iconfont_down_one);
				downText.setText("查看更多信息");
				moneyLayout.setVisibility(View.GONE);
				remarkLayout.setVisibility(View.GONE);
				yyGroupLayout.setVisibility(View.GONE);
				awardLayout.setVisibility(View.GONE);
				serverMoneyLayout.setVisibility(View.GONE);
			}
		}
		// Every tap goes to onClick, which dispatches on the view id.
		confirmButton.setOnClickListener(this);
		emergencyButton.setOnClickListener(this);
		arriveButton.setOnClickListener(this);
		contactIcon.setOnClickListener(this);
		cashLayout.setOnClickListener(this);
		positionIcon.setOnClickListener(this);
		moreText.setOnClickListener(this);
		downLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		complainLayout.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		startInvoLayout.setOnClickListener(this);
	}

	/*
	 * 画百度地图起终点
	 */
	public void drawRouteMarkers() {
		// Clearing removes every overlay, the car marker among them. carMarker is dropped so the
		// next updateCarPosition adds a fresh one.
		baiduMap.clear(); // 清除覆盖物
		if (carMarker != null) {
			try {
				carMarker.remove();
			} catch (Exception e) {
			}
			carMarker = null;
		}

		// Traffic is off for this static start and end view. initViews turned it on for route
		// views.
		baiduMap.setTrafficEnabled(false);

		// add start marker
		BitmapDescriptor bitmp1 = BitmapDescriptorFactory.fromResource(R.drawable.iconfont_s);
		Log.e("ExpressBussInfoActivity", "express:"+order.getStartLat()+"---lng:"+order.getStartLng());
		// The coordinates are strings parsed with parseDouble, so an empty or non-numeric value
		// throws NumberFormatException here.
		LatLng sll = new LatLng(
				Double.parseDouble(order.getStartLat()),
				Double.parseDouble(order.getStartLng()));
		// Converts from the COMMON coordinate type into map coordinates, the same way drawRoute
		// and startNavigation do, so markers and routes line up.
		CoordinateConverter converter1 = new CoordinateConverter().from(
				CoordinateConverter.CoordType.COMMON);
		// sourceLatLng待转换坐标
		converter1.coord(sll);
		sll = converter1.convert();

		OverlayOptions option1 = new MarkerOptions().position(sll).icon(bitmp1);

		baiduMap.addOverlay(option1);

		// add end marker
		BitmapDescriptor bitmp2 = BitmapDescriptorFactory.fromResource(R.drawable.iconfont_e);
		LatLng ell = new LatLng(Double.parseDouble(order.getEndLat()),
				Double.parseDouble(order.getEndLng()));
		CoordinateConverter converter2 = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON);
		converter2.coord(ell); // sourceLatLng待转换坐标
		ell = converter2.convert();

		OverlayOptions option2 = new MarkerOptions().position(ell).icon(bitmp2);
		baiduMap.addOverlay(option2);

		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(sll).zoom(14).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// 改变地图状态
		if (baiduMap != null && mMapStatusUpdate != null) {
			// Centres on the pickup marker at zoom 14 and does not fit both markers into view.
			baiduMap.setMapStatus(mMapStatusUpdate);

		}
	}

	/**
	 * 刷新订单数据
	 */
	public void updateOrderInfo(String start_place, // 出发地
	                            String end_place, // 目的地
	                            String phone, // 电话
	                            String people, // 乘客姓名
	                            String status, // 订单状态
	                            String money, // 金额
	                            String payStatus,	//支付状态
	                            String remark, // 用户留言
	                            String subscribeTime, // 预约单才有 --值：日期时间格式
	                            String p_status, // 订单阶段
	                            String yy_status, // 预约状态
	                            String chartered_bus,
	                            String time,
	                            String stime,
	                            String etime,
	                            String thank_tip,
	                            String others,
	                            String h_id,	//	快巴优惠金额
	                            String server_money
	) {
		// Screen updates apply only while the current order is the one that opened the screen,
		// or that it was rebuilt from.
		if (initialOrder != null
				&& order != null
				&& initialOrder.getOrId().equals(order.getOrId())) {
			// Text fields are overwritten on every call. The route is redrawn only when the stage
			// logic below decides to.
			startPlaceText.setText(start_place);
			endPlaceText.setText(end_place);
			payStatusText.setText(payStatus);	//支付状态
			//顶部显示车站快巴专享
			if (awardText.getText() != null) {
				awardText.getText().toString().trim().replaceAll("元", "");
			}
			// The discount label is rebuilt from h_id on each call, so "3.00" shows "3.00元".
			awardText.setText(h_id + "元");
			// Kept for updateMeterInfo, which appends it to the live total.
			tipText = "元"+(thank_tip.equals("0.00")?"":("（小费" + thank_tip + "元）"));
			// A smaller size leaves room for the tip suffix when there is one.
			if (thank_tip.equals("0.00")) {
				moneyText.setTextSize(18);
			}else {
				moneyText.setTextSize(14);
			}
			serverMoneyText.setText(server_money + "元");
			// Recomputes the countdown from the fields of order, not from the subscribeTime
			// argument.
			updateTimeHint();
			// The part before "tel:" is shown with the number after it in brackets. For example,
			// "abc tel:123" shows "abc (123)". The remark row then becomes tappable to dial. With
			// nothing after "tel:" the brackets stay empty.
			if (remark.contains("tel:")) {
				String[] parts = remark.split("tel:", -1);
				remarkText.setText(parts[0] + "(" + parts[1] + ")");
				remarkLayout.setOnClickListener(this);
			} else {
				remarkText.setText(remark);
			}
			timeText.setText(subscribeTime);

			// p_status picks the bottom button. Stage 0 is going to pick up, 1 is carrying the
			// passenger and 2 is unpaid.
			if (p_status.equals("0")) { // 去接乘客

				if (subscribeTime.equals("")) { // 非预约单
					setButtonStyle(1); // "乘客已上车(开始计价)"
				} else { // 预约单
					// A yy_status other than "0" or "1" leaves the button as it was.
					if (yy_status.equals("0")) { // 未到预约时间
						setButtonStyle(2); // "确定预约"
					} else if (yy_status.equals("1")) { // 已到达预约时间
						setButtonStyle(1);			// 乘客已上车(开始计价)
					}
				}
			} else if (p_status.equals("1")) { // 正在送乘客去目的地
				setButtonStyle(3);	//"乘客已送达目的地(结束计价)"
				// When the server reports both trip times, a meter request starts with distance
				// "0". handleMeterDistance then asks for a breakdown, or for the final fee after
				// arrival.
				if (!time.equals("") && !stime.equals("")) {
					handleMeterDistance("0");
				}

			} else if (p_status.equals("2")) { // 未付款
				// The button label tells whether this screen just ended the trip. Only then does
				// the unpaid stage show "完成订单". Otherwise the bottom bar and the help button are
				// hidden.
				if (confirmButton.getText().toString().contains("乘客已送达目的地")) {
					setButtonStyle(4); // 显示"完成订单"
				} else {
					btnGroupLayout.setVisibility(View.GONE); // 隐藏底部
					emergencyButton.setVisibility(View.GONE); // 隐藏紧急求助按钮
				}
			}
			// Status "0" or "-1" means a cancelled order. The screen keeps only the start and end
			// markers and hides navigation, cancel, help and the bottom bar.
			if (status.equals("0") || status.equals("-1")) { // 已取消

				titleText.setText(order.getTitleText());

				positionIcon.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.GONE);
				helpLayout.setVisibility(View.GONE);

				cancelView.setVisibility(View.GONE);
				helpView.setVisibility(View.GONE);

				btnGroupLayout.setVisibility(View.GONE); // 隐藏底部

				drawRouteMarkers();
			} else {
				if (p_status.equals("0")) { // 去接乘客
					// The title check lets repeated refreshes within one stage skip re-planning
					// the route. A new route search runs only when the title text changes.
					if (!titleText.getText().toString().equals("去接乘客（" + order.getTitleText() + "）")) {
						titleText.setText("去接乘客（" + order.getTitleText() + "）");

						positionIcon.setVisibility(View.VISIBLE);
						cancelLayout.setVisibility(View.VISIBLE);
						cancelView.setVisibility(View.VISIBLE);
						helpLayout.setVisibility(View.GONE);
						helpView.setVisibility(View.GONE);

						drawRoute(0);
					}
				} else if (p_status.equals("1")) { // 正在送乘客去目的地
					if (!titleText.getText().toString().equals("去送乘客（" + order.getTitleText() + "）")) {
						titleText.setText("去送乘客（" + order.getTitleText() + "）");

						positionIcon.setVisibility(View.VISIBLE);
						cancelLayout.setVisibility(View.GONE);
						cancelView.setVisibility(View.GONE);
						helpLayout.setVisibility(View.VISIBLE);
						helpView.setVisibility(View.VISIBLE);

						drawRoute(1);
					}
				} else if (p_status.equals("2")) { // 未付款
					// The unpaid stage redraws the static markers on every refresh, while stages 0
					// and 1 skip the redraw when the title is unchanged.
					titleText.setText(order.getTitleText());

					positionIcon.setVisibility(View.GONE);
					cancelLayout.setVisibility(View.GONE);
					helpLayout.setVisibility(View.GONE);

					cancelView.setVisibility(View.GONE);
					helpView.setVisibility(View.GONE);

					drawRouteMarkers();
				}

				// The cash row needs both allowCash and status "5". For example, allowCash true
				// with status "3" still hides it.
				if (!allowCash) {
					cashLayout.setVisibility(View.GONE);
				} else if (status.equals("5")) {
					cashLayout.setVisibility(View.VISIBLE);
				} else {
					cashLayout.setVisibility(View.GONE);
				}
				// When others is "1" on a status "5" order, the cash row is hidden and the main
				// button becomes QR payment. This overrides the style the stage logic set above.
				if(!TextUtils.isEmpty(others)
						&& others.equals("1")
						&& status.equals("5")) {
					cashLayout.setVisibility(View.GONE);
					setButtonStyle(6);	//二维码付款
				}
			}
		}
	}

	/**
	 * all_money1 and all_money2 are concatenated into one number, so the second part carries the
	 * decimal point, as the ".0" default below shows. For example, "12" and ".50" make 12.50.
	 * Neither the shown total nor the shown distance is allowed to go down.
	 */
	public void updateMeterInfo(String all_money1, String all_money2, String start_distance,
	                            String start_money, String distance, String distance_money,
	                            String all_time, String time_money) {
		// A whole total replaces the labels below only when it is not lower than theirs.
		if (TextUtils.isEmpty(all_money1) || TextUtils.isEmpty(all_money2)) {
			// With either part empty the comparison below can't be made, so both labels take the
			// raw values directly.
			allMoneyText1.setText(all_money1);
			allMoneyText2.setText(all_money2);
		}
		Log.e("ExpressBusInfoActivity", "BusInfo:"+all_money1 + all_money2);
		if (!TextUtils.isEmpty(all_money1)&&!TextUtils.isEmpty(all_money2)) {
			String all_Money = all_money1 + all_money2;

			// The old total is rebuilt from the two labels. For example, labels "12" and ".50"
			// give 12.50. A new "13" and ".00" then updates the labels, while "12" and ".00" does
			// not.
			String all_Money_Old = (allMoneyText1.getText() == null?"0":(allMoneyText1.getText().toString()))
					+(allMoneyText2.getText() == null?".0":allMoneyText2.getText().toString());
			double oldTotal = Double.valueOf(all_Money_Old);
			double newTotal = Double.valueOf(all_Money);
			if (oldTotal <= newTotal) {
				allMoneyText1.setText(all_money1);
				allMoneyText2.setText(all_money2);
			}
		}

		// The headline fare stores its last numeric total in its tag, because its text may carry
		// the tip suffix and can't be parsed.
		String moneyTag = moneyText.getTag()==null?"0":moneyText.getTag().toString().trim();
		// tipText is empty only before updateOrderInfo has run. After that the suffix follows the
		// number, so total "12.50" with tipText "元" shows "12.50元".
		if (TextUtils.isEmpty(tipText)) {
			moneyTag = TextUtils.isEmpty(moneyTag)?"0":moneyTag;
			// A tag of "0" or "0.00", or a tag not above the new total, lets the new total
			// through. For example, tag 12.5 with a new 13.00 updates, and a new 12.00 leaves
			// 12.5.
			if (!TextUtils.isEmpty(all_money1)&&!TextUtils.isEmpty(all_money2)&&
					(TextUtils.isEmpty(moneyTag) || moneyTag.equals("0") || moneyTag.equals("0.00")||
							Double.valueOf(moneyTag)<=Double.valueOf(all_money1+all_money2))) {
				moneyText.setText(all_money1 + all_money2);
				moneyText.setTag(all_money1 + all_money2);
			}
		}else {
			moneyTag = TextUtils.isEmpty(moneyTag)?"0":moneyTag;
			if (!TextUtils.isEmpty(all_money1)&&!TextUtils.isEmpty(all_money2)&&
					(TextUtils.isEmpty(moneyTag) || moneyTag.equals("0") || moneyTag.equals("0.00")||
							Double.valueOf(moneyTag)<=Double.valueOf(all_money1+all_money2))) {
				moneyText.setText(all_money1 + all_money2 + tipText);
				moneyText.setTag(all_money1 + all_money2);
			}
		}

		// Start distance and start fee are shown as received, with no comparison.
		startDistanceText.setText("（" + start_distance + "公里）");
		startMoneyText.setText(start_money + "元");

			//整理计价窗口数据
		double dis = 0;
		// A null or non-numeric distance leaves dis at 0.
		try {
			dis = Double.valueOf(distance);
		}catch (Exception e) {
		}
		// The distance label's tag holds the last stored reading. A reading updates it when it is
		// non-zero and not below the tag, or when no non-zero reading is stored yet. For example,
		// tag 3.2 with 3.5 updates, and with 3.0 it does not.
		double disTag = distanceText.getTag()==null?0:Double.valueOf(distanceText.getTag().toString());
		if (dis >= 0) {
			if (((distance!=null&&!distance.equals("0"))&&dis!=0 && disTag <= Double.valueOf(distance))
					||distanceText.getTag()==null || disTag == 0){
				distanceText.setText("（" + distance + "公里）");
				distanceText.setTag(distance);
				distanceMoneyText.setText(distance_money + "元");
			}
		}

		allTimeText.setText("（" + all_time + "分钟）");
		timeMoneyText.setText(time_money + "元");
		// 计价成功，延迟一秒后刷新地图上小车图标
		handler.postDelayed(new Runnable() {
			// One second later, refreshCarPosition moves the car and reattaches meterView in a
			// fresh InfoWindow, so the window shows the values just set.
			@Override
			public void run() {
				refreshCarPosition();
			}
		}, 1000);
	}

	public void refreshCarPosition () {
		// Passing true also shows the meter window. Location updates pass false and move only the
		// car.
		updateCarPosition(true);
	}

	// 延迟ms毫秒后刷新订单
	public void scheduleRefresh (int ms) {
		// Any pending refresh is removed first, so rapid calls collapse into one refresh ms after
		// the last call.
		handler.removeCallbacks(refreshRunnable);
		handler.postDelayed(refreshRunnable, ms);
	}

	// 设置底部按钮样式（1:乘客已上车(开始计价),2:确定预约,3:乘客已送达目的地(结束计价),4:完成订单,5:我已出发,6:二维码付款）
	public void setButtonStyle (int style) {
		// Each case sets the bar, the help button and the arrive button together, so a style fully
		// replaces the one before. Numbers outside 1 to 6 change nothing.
		switch (style) {
			case 1: // "乘客已上车(开始计价)"
				btnGroupLayout.setVisibility(View.VISIBLE); // 显示底部
				emergencyButton.setVisibility(View.GONE); // 隐藏紧急求助按钮

				confirmButton.setBackgroundResource(R.drawable.btn_rectangle_theme);
				confirmButton.setText("乘客已上车(开始计价)");
				arriveButton.setVisibility(View.VISIBLE);
				break;
			case 2: // "确定预约"
				btnGroupLayout.setVisibility(View.VISIBLE); // 显示底部
				emergencyButton.setVisibility(View.GONE); // 隐藏紧急求助按钮

				confirmButton.setBackgroundResource(R.drawable.btn_bg_orange);
				confirmButton.setText("确定预约");
				arriveButton.setVisibility(View.GONE);
				break;
			case 3: // "乘客已送达目的地(结束计价)"
				btnGroupLayout.setVisibility(View.VISIBLE); // 显示底部
				emergencyButton.setVisibility(View.VISIBLE); // 显示紧急求助按钮
				// Boarding hides the start-invoice row, and no other style shows it again.
				startInvoLayout.setVisibility(View.GONE);

				confirmButton.setBackgroundResource(R.drawable.btn_rectangle_theme);
				arriveButton.setVisibility(View.GONE);
				confirmButton.setText("乘客已送达目的地(结束计价)");
				break;
			case 4:
				btnGroupLayout.setVisibility(View.VISIBLE); // 显示底部
				emergencyButton.setVisibility(View.VISIBLE); // 显示紧急求助按钮

				confirmButton.setBackgroundResource(R.drawable.btn_rectangle_theme);
				confirmButton.setText("完成订单");
				arriveButton.setVisibility(View.GONE);
				break;
			case 5:
				btnGroupLayout.setVisibility(View.VISIBLE); // 显示底部
				emergencyButton.setVisibility(View.GONE); // 隐藏紧急求助按钮

				confirmButton.setBackgroundResource(R.drawable.btn_bg_orange);
				confirmButton.setText("我已出发");
				arriveButton.setVisibility(View.GONE);
				break;
			case 6:
				btnGroupLayout.setVisibility(View.VISIBLE); // 显示底部
				emergencyButton.setVisibility(View.VISIBLE); // 显示紧急求助按钮

				confirmButton.setBackgroundResource(R.drawable.btn_rectangle_theme);
				confirmButton.setText("二维码付款");
				arriveButton.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}


	/**
	 * Resets the configuration to defaults on every lookup, so system settings such as font scale
	 * do not change this screen's resources.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onDestroy() {
		// Releases tracking, GPS listeners, the settings observer, the map, the route search and
		// the handler runnables, then every receiver registered in onCreate.
		if (traceClient != null) {
			traceClient.onDestroy();
			traceClient = null;
		}
		try {
			if (locationManager != null) {
				locationManager.removeGpsStatusListener(gpsStatusListener);
			} else {
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				locationManager.removeGpsStatusListener(gpsStatusListener);
			}
		} catch (Exception e) {
		}

		try {
			getContentResolver().unregisterContentObserver(gpsSwitchObserver);
		} catch (Exception e) {
		}
		// Tells other screens to reload their order list as this one closes.
		Intent intent = new Intent("com.draratra.driver.orderlistrefresh");
		sendBroadcast(intent);
		baiduMap.clear();
		routeSearch.destroy();
		mapView.onDestroy();
		PgyCrashManager.unregister();
		// Removing the heartbeat and refresh runnables stops further orderApi calls after the
		// activity is gone.
		try {
			handler.removeCallbacks(heartbeatRunnable);
		} catch (Exception e) {
		}
		try {
			handler.removeCallbacks(refreshRunnable);
		} catch (Exception e) {
		}
		// Each unregister matches a register in onCreate. Unregistering a receiver that was never
		// registered throws, so the two lists must stay in step.
		unregisterReceiver(finishReceiver); // 注销finish广播
		unregisterReceiver(cancelReceiver);
		unregisterReceiver(locationReceiver);
		unregisterReceiver(meterReceiver);
		unregisterReceiver(timeTickReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
		// stacking another one.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// The meter window's root is matched by its own id before the switch on layout resource
		// ids.
		if (v.getId() == meterView.getId()) {
			intent.setClass(this, MeterInfoActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
		} else {
			switch (v.getId()) {
				case R.id.iv_back: // 返回
					finish();
					break;
				case R.id.tv_more:
					if (moreLayout.getVisibility() == View.GONE) {
						moreLayout.setVisibility(View.VISIBLE);
						moreLayout.setOnTouchListener(blockTouchListener);
					} else {
						moreLayout.setVisibility(View.GONE);
						moreLayout.setOnTouchListener(null);
					}
					break;
				case R.id.btn_already: // 已上车
					// The action is chosen from the button's current label, which setButtonStyle
					// sets. Changing a label text there changes which branch runs here.
					if (confirmButton.getText().toString().contains("确定预约"))// 确定预约
					{
						orderApi.finishPoolOrder(order.getOrId());
					} else if (confirmButton.getText().toString().contains("乘客已上车"))// 乘客已上车
					{
						if (!AppUtils.isGpsEnabled(ExpressBusInfoActivity.this)) {
							Intent intentGps = new Intent(ExpressBusInfoActivity.this, GPSDialog.class);
							startActivity(intentGps);
							return;
						}
						// Boarding needs at least 3 satellites above SNR 30 or 5 above SNR 10, as
						// last counted by gpsStatusListener. For example, 2 strong and 4 weak
						// opens the weak-signal dialog.
						if (strongSatelliteCount < 3 && strongSatelliteCount10 < 5) {
							Intent intentGps = new Intent(ExpressBusInfoActivity.this, GPSSnrDialog.class);
							startActivity(intentGps);
							return;
						}


						orderApi.catchPassenger(order.getOrId());
						// The route to the destination is planned right away, without waiting for
						// the server's reply.
						drawRoute(1);
					} else if (confirmButton.getText().toString().contains("乘客已送达目的地"))// 乘客已送到目的地
					{
						if (!AppUtils.isGpsEnabled(ExpressBusInfoActivity.this)) {
							Intent intentGps = new Intent(ExpressBusInfoActivity.this, GPSDialog.class);
							startActivity(intentGps);
							return;
						}

						// Set before the detail load so that any meter reading arriving in between
						// already uses final-fee mode. Pending refreshes are dropped too.
						arrived = true;
						handler.removeCallbacks(refreshRunnable);

						orderApi.loadOrderDetail(order.getOrId());
					} else if (confirmButton.getText().toString()
							.contains("完成订单"))// 完成订单
					{
						finish();
					}else if(confirmButton.getText().toString().contains("二维码付款")
							&&order.getStatus().equals("5"))	//二维码付款可用
					{
				/*
				 * 二维码付款
				 */
						String or_id = order.getOrId();			//订单id
						// Driver id and token come from the "user" preferences. Empty defaults
						// still produce a URL.
						SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
						String id = sp.getString("id", "");	//司机id
						String token = sp.getString("token", "");	//司机token
						// The token travels as a query parameter in the URL handed to
						// QRCodeDialog.
						String payPoolPath = AppConfig.getService() + "/Sectiondr_v_1/Order/check_agent_type?sed_id="+id+"&token="+token+"&order_id="+or_id;
						Intent intentQR = new Intent(ExpressBusInfoActivity.this,QRCodeDialog.class);
						intentQR.putExtra("payPoolPath", payPoolPath);
						startActivity(intentQR);
					}
					break;
				case R.id.iv_position: // 导航
					intent.setClass(ExpressBusInfoActivity.this, NavigationActivity.class);
					// Request 1063 returns 1064 for in-app navigation or 1065 for the external map
					// app, both handled in onActivityResult.
					startActivityForResult(intent, 1063);
					break;
				case R.id.iv_contact: // 联系人
					// Completed and cancelled orders stop here with a toast instead of contacting
					// the passenger.
					if (order.getStatus().equals("6")) {
						Toast.makeText(ExpressBusInfoActivity.this, "订单已完成，如需联系乘客请拨打客服热线", Toast.LENGTH_LONG).show();
						return;
					}
					if (order.getStatus().equals("0")) {
						Toast.makeText(ExpressBusInfoActivity.this, "订单已取消，如需联系乘客请拨打客服热线", Toast.LENGTH_LONG).show();
						return;
					}
					if (order.getStatus().equals("-1")) {
						Toast.makeText(ExpressBusInfoActivity.this, "订单已取消，如需联系乘客请拨打客服热线", Toast.LENGTH_LONG).show();
						return;
					}
					if ("/xfzc".equals("/xfzc")) {
						orderApi.notifyContact(order);
					} else {
						intent.setClass(ExpressBusInfoActivity.this, ContactActivity.class);
						intent.putExtra("order", order);
						startActivity(intent);
					}
					break;
				case R.id.ib_emergency_help: // 紧急求助
					intent.setClass(ExpressBusInfoActivity.this, HelpingActivity.class);
					intent.putExtra("or_id", order.getOrId());
					startActivity(intent);
					break;
				case R.id.ll_remark:
					intent.setAction(Intent.ACTION_DIAL);
					// Only the text after "tel:" is dialled. Without it, the dial screen opens
					// with no number.
					if (order.getRemark().contains("tel:")) {
						String[] parts = order.getRemark().split("tel:", -1);
						intent.setData(Uri.parse("tel:" + parts[1]));
					}
					startActivity(intent);
					break;
				case R.id.ll_down: // 更多信息
					// Same expand and collapse steps as in initViews, so the two places must stay
					// in step.
					if (!detailsExpanded) {
						detailsExpanded = true;
						downIcon.setBackgroundResource(R.drawable.iconfont_up_one);
						downText.setText("隐藏更多信息");
						moneyLayout.setVisibility(View.VISIBLE);
						if(!order.getRemark().equals("")){
							remarkLayout.setVisibility(View.VISIBLE);
						}
						if(!order.getSubscribeTime().equals("")){
							yyGroupLayout.setVisibility(View.VISIBLE);
						}
						if(!order.getHId().equals("0.00")){
							awardLayout.setVisibility(View.VISIBLE);
						}
						if(order.getStatus().equals("6")){
							if(!order.getServerMoney().equals("0.00")){
								serverMoneyLayout.setVisibility(View.VISIBLE);
							}
						}

					} else {
						detailsExpanded = false;
						downIcon.setBackgroundResource(R.drawable.iconfont_down_one);
						downText.setText("查看更多信息");
						moneyLayout.setVisibility(View.GONE);
						remarkLayout.setVisibility(View.GONE);
						yyGroupLayout.setVisibility(View.GONE);
						awardLayout.setVisibility(View.GONE);
						serverMoneyLayout.setVisibility(View.GONE);
					}

					break;
				case R.id.ll_cash: // 代客打车
					intent.setClass(ExpressBusInfoActivity.this,ChangeConfirmDialog.class);
					startActivityForResult(intent, 1066);
					break;

				case R.id.btn_arrive: // 已达目的地
					orderApi.markArrived(order.getOrId());
					break;
				case R.id.ll_cancel: // 改派 取消
					intent.setClass(ExpressBusInfoActivity.this, CancelOrderActivity.class);
					intent.putExtra("order", order);
					startActivity(intent);
					break;
				case R.id.ll_complain: // 投诉
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + userPrefs.getString("police_phone", "")));
					startActivity(intent);
					break;
				case R.id.ll_help: // 求助
					intent.setClass(ExpressBusInfoActivity.this, HelpingActivity.class);
					intent.putExtra("or_id", order.getOrId());
					startActivity(intent);
					break;
			}

			// Any action except the More toggle also closes the More panel.
			if (moreLayout.getVisibility() == View.VISIBLE && v.getId() != R.id.tv_more) {
				moreLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity closes the More panel. Returning false leaves the
		// event unhandled.
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
		}
		return false;
	}

	private DriverApi orderApi;

	// 延迟0.5秒后重新获取订单详情
	public void delayedReloadOrder() {
		// Used after request 1057 returns result 1058.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				orderApi.loadOrderDetail(order.getOrId());
			}
		}, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result pairs: 1057/1058 reloads the order, 1063/1064 starts in-app
		// navigation, 1066/1067 transfers the order, and 1063/1065 opens the external map app.
		if (requestCode == 1057
				&& resultCode == 1058) {
			delayedReloadOrder();
		} else if (requestCode == 1063
				&& resultCode == 1064) { // 百度导航

			// Also fills currentLatLng, which startNavigation uses as the start point.
			if (!hasCurrentLocation()) {
				Toast.makeText(ExpressBusInfoActivity.this, "正在获取定位中，请稍后重试", Toast.LENGTH_LONG).show();
				return;
			}

			// If navigation init in onStart did not succeed, the result does nothing.
			if (BaiduNaviManager.isNaviInited()) {
				double lat = 0;
				double lon = 0;

				// Stage 0 navigates to pickup and stage 1 to the destination. Any other stage
				// passes 0,0.
				if (order.getPStatus().equals("0")) {
					lat = Double.valueOf(order.getStartLat());
					lon = Double.valueOf(order.getStartLng());
				} else if (order.getPStatus().equals("1")) {
					lat = Double.valueOf(order.getEndLat());
					lon = Double.valueOf(order.getEndLng());
				}
				startNavigation(new LatLng(lat, lon));
			}
		} else if (requestCode == 1066
				&& resultCode == 1067) { // 代客打车
			orderApi.transferOrder(order.getOrId());
		} else if (requestCode == 1063
				&& resultCode == 1065) { // 高德导航
			// The external app is looked up by package name before navigation opens. The last two
			// arguments are passed through unchanged.
			if (AppUtils.isAppInstalled("com.autonavi.minimap")) {
				if (order.getPStatus().equals("0")) { // 以司机位置作为起点
					AppUtils.openAmapNavi(
							ExpressBusInfoActivity.this,
							getPackageName(), null, order.getStartLat(), order.getStartLng(), "0", "2");
				} else if (order.getPStatus().equals("1")) {
					AppUtils.openAmapNavi(
							ExpressBusInfoActivity.this,
							getPackageName(), null, order.getEndLat(), order.getEndLng(), "0", "2");
				}
			} else {
				Toast.makeText(ExpressBusInfoActivity.this, "您的手机中未发现高德地图", Toast.LENGTH_LONG).show();
			}
		}
	}

	/*
	 * 更新小车位置(司机位置)
	 */
	public synchronized void updateCarPosition(boolean isMeter) {
		// Reads the driver's position from MainActivity.instance, which must be non-null here.
		LatLng sll = new LatLng(MainActivity.instance.latitude, MainActivity.instance.longitude);

		if (isMeter) {
			// The view is detached before it is wrapped in a new InfoWindow, because a view can
			// have only one parent.
			mapView.removeView(meterView);
			infoWindow = new InfoWindow(meterView, sll, -72);
			baiduMap.showInfoWindow(infoWindow); // 显示infowindow
		}

		// The car marker is always removed and re-added, so it comes back as a new overlay above
		// any route.
		if (carMarker != null) {
			carMarker.remove();
			carMarker = null;
		}

		if (carMarker != null) {
			carMarker.setPosition(sll);
			carMarker.setVisible(true);
		} else {
			carOptions = new MarkerOptions().position(sll).icon(carIcon);
			carMarker = (Marker) (baiduMap.addOverlay(carOptions));
		}

		carMarker.setToTop();// 将这个position的icon置于顶层,指定Mark在地图上绘制的时候,同一地理坐标的Marker,
		// 会被相互覆盖 根据指定设定的优先级,将我们需要的优先级高的Mark放在最顶层显示
		MapStatus mMapStatus = new MapStatus.Builder().target(sll).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// Recentres on the car and keeps the current zoom.
		baiduMap.setMapStatus(mMapStatusUpdate); // 改变地图状态
	}

	/**
	 * 是否已获取当前位置
	 */
	public boolean hasCurrentLocation () {

		// No main screen, or a latitude or longitude of exactly 0, counts as having no position yet.
		// As a side effect, a true result stores the position used by startNavigation.
		if (MainActivity.instance != null && MainActivity.instance.longitude != 0 && MainActivity.instance.latitude != 0) {
			currentLatLng = new LatLng(MainActivity.instance.latitude, MainActivity.instance.longitude);
			return true;
		}

		return false;
	}

	/**
	 * Set only by hasCurrentLocation, and null until that method returns true.
	 */
	private LatLng currentLatLng;

	// 画路线
	@SuppressWarnings("deprecation")
	private void drawRoute(int type) {
		// 画路线
		baiduMap.clear();
		if (MainActivity.instance==null) {
			Log.e("Express", "initView111111: "+baiduMap);
			return; // no position to plan from

		}else {
			// The driver's position is used as is. Only the order's point goes through the
			// coordinate converter.
			LatLng sll = new LatLng(MainActivity.instance.latitude, MainActivity.instance.longitude);
			LatLng ell = null;

			// Type 0 plans to the pickup point and type 1 to the destination. toPickup tells
			// DrivingRouteOverlay which end icon to use.
			if (type == 0) {
				toPickup = true;
				ell = new LatLng(Double.parseDouble(order.getStartLat()), Double.parseDouble(order.getStartLng())); //乘客上车点
			} else if(type == 1){
				toPickup = false;
				ell = new LatLng(Double.parseDouble(order.getEndLat()), Double.parseDouble(order.getEndLng())); //乘客目的地
			}
			CoordinateConverter converter2 = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON); // latlon 转百度坐标
			converter2.coord(ell); // sourceLatLng待转换坐标
			ell = converter2.convert();

			// 从当前位置到指定位置规划路线
			PlanNode sNode = PlanNode.withLocation(sll);
			PlanNode eNode = PlanNode.withLocation(ell);
			routeSearch.drivingSearch(new DrivingRoutePlanOption().from(sNode).to(eNode));
		}
	}

	/**
	 * Closes the screen only for a cancel broadcast carrying this order's id.
	 */
	class CancelOrderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (order != null
					&& order.getOrId().equals(intent.getStringExtra("id"))) {
				finish();
			}
		}
	}

	class MeterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("ExpressBusInfoActivity", "MeterReceiver:"+arrived);
			String distance = intent.getStringExtra("distance"); // 当前里程
			if (!TextUtils.isEmpty(distance)) {
				double dis = Double.valueOf(distance);
				double disTag = distanceText.getTag()==null?0:Double.valueOf(distanceText.getTag().toString());
				// A reading passes when it is non-zero, or when the distance label has no non-zero
				// value yet. For example, "0" with tag 2.5 is dropped, and "0" with no tag passes.
				if (!distance.equals("0") && !distance.equals("0.00") && dis!=0 || distanceText.getTag()==null || disTag == 0) {
					// Before arrival each reading asks for a fee breakdown. After arrival, pending
					// refreshes are cancelled and the final fee is requested with allowCash.
					if (!arrived) {
						orderApi.computeFeeBreakdown(
								intent.getStringExtra("distance")
								, order.getOrId());
					} else {
						handler.removeCallbacks(refreshRunnable);
						orderApi.computeFee(intent.getStringExtra("distance")
								, order, allowCash);
					}
				}

			}
		}
	}

	class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// In the pickup stage the car moves at most every 7 seconds. In the carrying stage a
			// refresh is scheduled once 4 seconds have passed since the last one, so a refresh
			// stamped at 10.0 s ignores a broadcast at 13.9 s and acts on one at 14.0 s.
			if (!order.getStatus().equals("0")) { // 0已取消
				if (order.getPStatus().equals("0")) { // 阶段(0:去接乘客,1:正在送乘客去目的地,2:未付款)
					long currTime = System.currentTimeMillis();
					if (currTime - (lastDistanceTime) > 7000) {
						lastDistanceTime = currTime;
						updateCarPosition(false); // 更新小车位置
					}
				} else if (order.getPStatus().equals("1")) {
					long cu_time = System.currentTimeMillis();
					if (cu_time - lastRefreshTime >= 4 * 1000) {
						if (!arrived) {
							scheduleRefresh(500);
						}
					}
				}
			}
		}
	}

	class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type 1 closes the screen. A missing extra reads as 0 and leaves it open.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				finish();
			}
		}
	}

	/*
	* 拦截触摸事件
	* */
	View.OnTouchListener blockTouchListener = new View.OnTouchListener() {
		// Consumes every touch on the open More panel, so taps don't reach the views underneath
		// it.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Set when the driver ends the trip and cleared in onCreate. While it is true, neither the
	 * heartbeat nor the location receiver schedules a refresh.
	 */
	private boolean arrived = false; // 标识订单到达终点
	/**
	 * Stamped just before each refresh request. The heartbeat and the location receiver measure
	 * their intervals from it.
	 */
	private long lastRefreshTime = 0;

	/**
	 * 心跳：每隔8s检查一次，距上次刷新订单超过8s且未到达终点时刷新订单
	 */
	private Handler handler = new Handler();
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Stamped before the request, so the 8-second and 4-second checks count from when a
			// refresh was sent, not from when its reply arrived.
			lastRefreshTime = System.currentTimeMillis();
			orderApi.refreshOrder(order.getOrId());
		}
	};

	/**
	 * Starting from a refresh at 0 s, it runs at 1 s and does nothing, then at 9 s, where 9 ≥ 8
	 * schedules a refresh 0.5 s later.
	 */
	private Runnable heartbeatRunnable = new Runnable() {
		@Override
		public void run() {
			long cu_time = System.currentTimeMillis();
			if (cu_time - lastRefreshTime >= 8 * 1000) {
				if (!arrived) {
					scheduleRefresh(500);
				}
			}

			handler.postDelayed(heartbeatRunnable, 8 * 1000);
		}
	};

	/**
	 * Supplies the route line's colour and its end icons. The end shows the passenger icon when
	 * the route leads to pickup.
	 */
	private class DrivingRouteOverlay extends RouteOverlay {
		public DrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public int getLineColor() {
			return Color.rgb(18, 183, 246);
		}

		@Override
		public BitmapDescriptor getStartIcon() {
			if (toPickup) {
				return BitmapDescriptorFactory.fromResource(R.drawable.iconfont_s);
			}
			return BitmapDescriptorFactory.fromResource(R.drawable.iconfont_s);
		}

		@Override
		public BitmapDescriptor getEndIcon() {
			if (toPickup) {
				return BitmapDescriptorFactory.fromResource(R.drawable.iconfont_passenger);
			}
			return BitmapDescriptorFactory.fromResource(R.drawable.iconfont_e);
		}
	}

	private boolean detailsExpanded = false; // 显示更多信息标识
	boolean toPickup = true;
	/**
	 * Draws the first returned driving route and zooms to fit it, then zooms again after 2
	 * seconds. A failed search shows a not-found toast.
	 */
	OnGetRoutePlanResultListener routePlanListener = new OnGetRoutePlanResultListener() {
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(ExpressBusInfoActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				final RouteOverlay overlay = new DrivingRouteOverlay(baiduMap);
				baiduMap.setOnMarkerClickListener(overlay);
				// Only the first route line is drawn, even when several come back.
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();


				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						overlay.zoomToSpan();
					}
				}, 2000);

				baiduMap.removeMarkerClickListener(overlay);
			}
		}

		@Override
		public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

		}

		@Override
		public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
		}

		@Override
		public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

		}

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
		}
	};
	int routeMode = 1;
	RoutePlanSearch routeSearch = null;
	/**
	 * Loaded once with the activity and reused for every car marker.
	 */
	BitmapDescriptor carIcon = BitmapDescriptorFactory.fromResource(R.drawable.iconfont_car);
	List<LatLng> routePoints = new ArrayList<>();

	private String cachePath = null;

	/**
	 * Returns false when external storage isn't mounted. The folder itself is made under the app's
	 * external cache directory, not under cachePath.
	 */
	private boolean createCacheDir() {
		cachePath = getStoragePath();
		if (cachePath == null) {
			return false;
		}
		File f = new File(getExternalCacheDir(), "QuJianPinCheDriver");
		Log.e("Express", "initDirs: "+getExternalCacheDir().getAbsolutePath());
		if (!f.exists()) {
			try {
				f.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private void initNavi() {
		// Runs on every onStart with the external cache path and the folder name from
		// createCacheDir. Only initSuccess leads on, to TTS setup.
		BaiduNaviManagerFactory.getBaiduNaviManager().init(ExpressBusInfoActivity.this,
				getExternalCacheDir().getAbsolutePath(), "QuJianPinCheDriver", new IBaiduNaviManager.INaviInitListener() {

					@Override
					public void onAuthResult(int status, String msg) {
						if (status != 0) {
							String result = "key校验失败, " + msg;
						}
					}

					@Override
					public void initStart() {
					}

					@Override
					public void initSuccess() {
						// 初始化tts
						initTts();
					}

					@Override
					public void initFailed() {
					}
				});
	}

	private void initTts() {
		// TTS takes the storage root path and the app id from AppConfig. Its state callbacks only
		// log.
		BaiduNaviManagerFactory.getTTSManager().initTTS(getApplicationContext(), getStoragePath(), "QuJianPinCheDriver",
				AppConfig.getAppId());

		// 注册同步内置tts状态回调
		BaiduNaviManagerFactory.getTTSManager()
				.setOnTTSStateChangedListener(new IBNTTSManager.IOnTTSPlayStateChangedListener() {
					@Override
					public void onPlayStart() {
						Log.e("BNSDKDemo", "ttsCallback.onPlayStart");
					}

					@Override
					public void onPlayEnd(String speechId) {
						Log.e("BNSDKDemo", "ttsCallback.onPlayEnd");
					}

					@Override
					public void onPlayError(int code, String message) {
						Log.e("BNSDKDemo", "ttsCallback.onPlayError");
					}
				});

		BaiduNaviManagerFactory.getTTSManager().setOnTTSStateChangedHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.e("BNSDKDemo", "ttsHandler.msg.what=" + msg.what);
			}
		});
	}

	private Handler ttsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
				case 1: {

					Log.e("test_TTS", "PLAY_START_MSG");
					break;
				}
				case 2: {

					Log.e("test_TTS", "PLAY_END_MSG");
					break;
				}
				default:
					break;
			}
		}
	};

	private BaiduNaviManager.TTSPlayStateListener ttsStateListener = new BaiduNaviManager.TTSPlayStateListener() {

		@Override
		public void playEnd() {
			Log.e("test_TTS", "playEnd");
		}

		@Override
		public void playStart() {
			Log.e("test_TTS", "playStart");
		}
	};

	/**
	 * Kept so the route-plan handler can pass the start node on to StartGuideActivity.
	 */
	private BNRoutePlanNode naviNode = null;
	/**
	 * Time of the last car move in the pickup stage, used for the 7-second throttle.
	 */
	long lastDistanceTime = 0L;

	/**
	 * Returns the storage root only when it is mounted. createCacheDir relies on this to decide
	 * whether navigation is set up.
	 */
	private String getStoragePath() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}



	/*
	 * 导航
	 */
	private void startNavigation(LatLng destination) {

		// The loading dialog is cancelled when the distance is too short, or once route planning
		// reports it is ready to navigate.
		loadingDialog = AppUtils.createLoadingDialog(ExpressBusInfoActivity.this, "导航加载中...");
		loadingDialog.show();

		PlanNode stNode = PlanNode.withLocation(currentLatLng);
		CoordinateConverter converter2 = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON); // latlon 转百度坐标
		converter2.coord(destination); // sourceLatLng待转换坐标
		destination = converter2.convert();
		PlanNode enNode = PlanNode.withLocation(destination);

		// The distance is in metres, rounded half-up to 2 decimals. For example, 49.996 becomes
		// 50.00 and navigation goes ahead, while 49.994 becomes 49.99 and stops.
		double distance = DistanceUtil.getDistance(currentLatLng, destination);

		BigDecimal decimal = new BigDecimal(distance);
		distance = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

		if (distance < 50.0) {
			Toast.makeText(ExpressBusInfoActivity.this, "距离目的地过近，无需导航", Toast.LENGTH_LONG).show();
			loadingDialog.cancel();
			return;
		}

		BNRoutePlanNode sNode = null;
		BNRoutePlanNode eNode = null;

		// Nodes take longitude first, then latitude.
		sNode = new BNRoutePlanNode(stNode.getLocation().longitude, stNode.getLocation().latitude, "",
				null, 3);
		eNode = new BNRoutePlanNode(enNode.getLocation().longitude, enNode.getLocation().latitude, "",
				null, 3);


		if (stNode != null && enNode != null) {
			naviNode = sNode;
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			// Plans from the driver to the destination. The handler runs on the main looper so it
			// can start StartGuideActivity and close the dialog.
			BaiduNaviManagerFactory.getRoutePlanManager().routeplanToNavi(list,
					1, null,
					new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
								case IBNRoutePlanManager.MSG_NAVI_ROUTE_PLAN_TO_NAVI: { // 路线规划成功，进入导航
									Intent intent = new Intent(ExpressBusInfoActivity.this, StartGuideActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("routePlanNode", naviNode);
									intent.putExtras(bundle);
									startActivity(intent);

									loadingDialog.cancel();
									break;
								}
								default:
									break;
							}
						}
					});
		}
	}

	/*
	 *设置允许代客下单
	 */
	public void setAllowCash(boolean isAllowCash) {
		// Takes effect at the next updateOrderInfo or computeFee call.
		allowCash = isAllowCash;
	}

	/*
	 * 时间变化广播接收器
	 */
	private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		// Runs on each system minute tick.
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTimeHint();
		}
	};

	/**
	 * The hint shows only for reservation orders with status "3" in the pickup stage. Minutes
	 * round up by adding one: 89.5 minutes left gives 89+1=90, shown as 1小时30分钟, and 10.2 minutes
	 * shows 11分钟.
	 */
	public void updateTimeHint() {
		if(order.getSubscribeTime().equals("")){
			hintText.setVisibility(View.GONE);
		}
		else{
			if (order.getStatus().equals("3")) {//订单状态
				if(order.getPStatus().equals("0")){	//去接乘客
					hintText.setVisibility(View.VISIBLE);
					SimpleDateFormat sf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					try {
						// An unparsable time keeps the previous hint text.
						Date yytime = sf.parse(order.getSubscribeTime());		//预约时间
						Date nowtime = new Date(System.currentTimeMillis()); //现在时间
						if (nowtime.before(yytime)) {
							long time1 = yytime.getTime() - nowtime.getTime();
							if (time1 / 1000 / 60 + 1 < 60 && time1 / 1000 / 60 + 1 > 0) {
								hintText.setText("距预约时间还有：" + (time1 / 1000 / 60 + 1) + "分钟");
							} else {
								long mHour = (time1 / 1000 / 60 + 1) / 60;
								long mMinute = time1 / 1000 / 60 + 1 - 60 * mHour;
								hintText.setText("距预约时间还有：" + mHour + "小时" + mMinute + "分钟");
							}
						} else {
							hintText.setText("预约时间已过");
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				else{
					hintText.setVisibility(View.GONE);
				}
			}
			else{
				hintText.setVisibility(View.GONE);
			}
		}
	}

	// gps状态监听
	private int strongSatelliteCount = 0;
	/**
	 * Both counts come from the latest satellite event and start at 0, so boarding is refused
	 * until a first satellite event arrives.
	 */
	private int strongSatelliteCount10 = 0;

	/**
	 * Recounts satellites on each status event, shows or hides the weak-signal banner, and stores
	 * the counts that onClick checks.
	 */
	private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {

		@Override
		public void onGpsStatusChanged(int event) {
			switch (event) {
				case GpsStatus.GPS_EVENT_STARTED:
					Log.i("lh", "定位启动");
					break;
				case GpsStatus.GPS_EVENT_STOPPED:
					Log.i("lh", "定位结束");
					break;
				case GpsStatus.GPS_EVENT_FIRST_FIX:
					Log.i("lh", "第一次定位");
					break;
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					Log.i("lh", "卫星状态改变");
					// 获取当前状态
					GpsStatus gpsStatus = locationManager.getGpsStatus(null);
					// 获取最大的卫星数（这个只是一个先前的值）
					int maxSatellites = gpsStatus.getMaxSatellites();
					// 创建一个迭代器保存所有卫星
					Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
					int count = 0, counSnr = 0, counSnr_10 = 0, coutSnrNo = 0;

					// Stops after at most maxSatellites + 1 satellites.
					while (iters.hasNext() && count <= maxSatellites) {

						GpsSatellite s = iters.next();
						count++;
						float snr = s.getSnr();
						if (snr > 30.0) {		//可用信噪比卫星
							counSnr++;
							System.out.println("搜索到信噪比有效的卫星：" + strongSatelliteCount + "颗卫星"
									+ " max:" + maxSatellites + "信噪比:" + snr);
						} else {
							coutSnrNo++;
							System.out.println("搜索到信噪比无效的卫星：" + coutSnrNo + "颗卫星"
									+ " max:" + maxSatellites + "信噪比:" + snr);
						}
						if (snr > 10) {		//信噪比大于10的卫星
							counSnr_10++;
						}

					}
					// Uses the same threshold as the boarding check in onClick. For example, 3
					// strong satellites hide the banner, while 2 strong and 4 above 10 show it.
					if (counSnr < 3 && counSnr_10 < 5) {		//信噪比大于30的卫星少于3颗且大于10的少于5颗时提示信号弱
						if (internetLayout != null) {
							gpsHintText.setText("当前GPS信号弱，位置更新可能延迟。");
							internetLayout.setVisibility(View.VISIBLE);
						}
					}else {
						if (internetLayout != null) {
							internetLayout.setVisibility(View.GONE);
						}
					}
					strongSatelliteCount = counSnr;
					strongSatelliteCount10 = counSnr_10;
					System.out.println("搜索到卫星：" + count + "颗卫星" + " " + " max :"
							+ maxSatellites);
					System.out.println("搜索到信噪比大于10卫星：" + strongSatelliteCount10 + "颗卫星" + " " + " max :"
							+ maxSatellites);
					break;
				default:
					break;
			}
		}
	};

	/* GPS开关监听 */
	private final ContentObserver gpsSwitchObserver = new ContentObserver(null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Built with a null handler, so onChange may come on a background thread. Views are
			// touched only inside runOnUiThread.
			final boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			ExpressBusInfoActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!enabled) {
						if (internetLayout != null) {
							gpsHintText.setText("为了你准确的接单，请打开GPS功能");
							internetLayout.setVisibility(View.VISIBLE);
						}

					} else {
						if (internetLayout != null) {
							internetLayout.setVisibility(View.GONE);
						}
					}

				}
			});

			System.out.println("gps enabled? " + enabled);
		}
	};

	/**
	 * Sets the banner once from the current setting, then registers the observer for later
	 * switches. onDestroy unregisters it.
	 */
	protected void checkGpsState() {
		// 检查GPS功能是否开启
		boolean enabled = AppUtils.isGpsEnabled(ExpressBusInfoActivity.this);
		if (!enabled) {
			if (internetLayout != null) {
				gpsHintText.setText("为了你准确的接单，请打开GPS功能");
				internetLayout.setVisibility(View.VISIBLE);
			}
		} else {
			// 隐藏warning界面
			if (internetLayout != null) {
				internetLayout.setVisibility(View.GONE);
			}
		}

		getContentResolver().registerContentObserver(
				Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, gpsSwitchObserver);
	}

	private void initGps() {
		///检查GPS状态
		checkGpsState();
		// Created here from initViews, so locationManager exists before onResume re-adds the
		// listener.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 添加gps状态改变监听（目前只能监听卫星的个数变化）
		locationManager.addGpsStatusListener(gpsStatusListener);
	}

	/**
	 * Splits on arrived the same way MeterReceiver does. After arrival it first requires GPS to be
	 * on, and it also stops the heartbeat, so no more refreshes follow the final fee request.
	 */
	private void handleMeterDistance (String distance) {

		Log.e("ExpressBusInfoActivity", "MeterReceiver:"+arrived);
		if (initialOrder != null
				&& order != null
				&& initialOrder.getOrId().equals(order.getOrId())) {
			if (!arrived) {
				orderApi.computeFeeBreakdown(
						distance
						, order.getOrId());
			} else {
				if (!AppUtils.isGpsEnabled(ExpressBusInfoActivity.this)) {
				Intent intentGps = new Intent(ExpressBusInfoActivity.this, GPSDialog.class);
				startActivity(intentGps);
				}else {
					try {
						handler.removeCallbacks(refreshRunnable);
					} catch (Exception e) {
					}

					try {
						handler.removeCallbacks(heartbeatRunnable);
					} catch (Exception e) {
					}
					orderApi.computeFee(distance
							, order, allowCash);
				}
			}
		}
	}
}
