/*
 * Shows a single ride order to the driver while the trip is in progress. The screen has the
 * order's details, a map with either a planned driving route or start and end markers, a fare
 * meter bubble, and the buttons that move the order forward. The order comes in as an intent
 * extra. bindOrder maps its status and p_status to a title, button style, visibility and map
 * content, and the main button's text then decides what a tap does. Receivers registered in
 * onCreate and removed in onDestroy handle location, meter, cancel and show-main broadcasts. The
 * arrived flag, the handler with its refreshTask, and the static loadingDialog are the state these
 * paths share.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.OnTrackListener;
import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.util.AppUtils;
import com.draratra.xfqc.driver.util.JsonUtil;
import com.draratra.xfqc.driver.util.RouteOverlay;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 行程中订单详情
 */
public class DrivingActivity extends Activity implements View.OnClickListener {

	// || Other View
	private LinearLayout cashLayout;
	private LinearLayout remarkLayout;
	private LinearLayout btnGroup;
	private LinearLayout yyGroup;
	private ImageButton emergencyButton;
	private Button alreadyButton, arriveButton;
	private TextView startPlaceView, endPlaceView, moneyView, timeView;
	private TextView remarkView, payStatusView, awardView;
	private TextView titleView;
	private ImageView backView, contactView;
	// || Map View
	private MapView mapView;
	private BaiduMap baiduMap;
	private ImageView positionView;
	private View cancelView, helpView;
	private LinearLayout cancelLayout, complainLayout, helpLayout;
	// || Meter View
	private LinearLayout awardLayout, downLayout, moneyLayout;
	private ImageView downIcon;
	private FrameLayout moreLayout;
	private TextView allMoneyView1, allMoneyView2, startDistanceView;
	private TextView startMoneyView, distanceView, distanceMoneyView;
	private TextView allTimeView, timeMoneyView, moreText, downText;
	/**
	 * Inflated on its own in initViews, not part of the content view; showCarMarker places it in
	 * the map info window during the trip, and onClick checks it before the id switch.
	 */
	private View meterView;
	/**
	 * Set only by hasLocation; launchNavi reads it as the route start, so hasLocation must succeed
	 * first.
	 */
	private LatLng myLatLng;
	private TextView hintView;
	// || Pop View

	private InfoWindow infoWindow;
	/**
	 * Kept so that the previous car marker can be removed before a new one is added, leaving at
	 * most one on the map.
	 */
	private Marker carMarker;

	// || Receiver
	private LocationReceiver locationReceiver;
	private CancelReceiver cancelReceiver;
	private MeterReceiver meterReceiver;
	private ShowMainReceiver showMainReceiver;

	/**
	 * Static, so NaviRoutePlanListener and applyNaviSettings can cancel the dialog that launchNavi
	 * created; it stays null until launchNavi first runs.
	 */
	public static Dialog loadingDialog;

	/**
	 * Read from the "order" intent extra in onCreate and dereferenced throughout without null
	 * checks.
	 */
	public Order order;
	private DriverApi orderApi;
	private SharedPreferences prefs;
	/**
	 * Written by planRoute before each route search; DrivingRouteOverlay reads it to pick the end
	 * icon for the route that comes back.
	 */
	boolean toPassenger = true;

	/**
	 * Carries refreshTask; every removeCallbacks call must use this same handler to cancel it.
	 */
	private Handler handler = new Handler();

	/**
	 * Set once the driver taps the drop-off button; from then on, MeterReceiver computes the final
	 * fee instead of the running breakdown.
	 */
	private boolean arrived = false;

	/**
	 * Tracks the toggle state of the ll_down details panel in onClick.
	 */
	private boolean detailsExpanded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initViews looks up views, and order has to be read
		// before initViews, because initViews binds it at once.
		setContentView(R.layout.activity_info_driving);
		order = (Order) getIntent().getSerializableExtra("order");
		prefs = getSharedPreferences("user", MODE_PRIVATE);

		initViews();
		orderApi = new DriverApi(this);
		// Asks the server for the latest state of this order right away, since the extra may be
		// stale.
		orderApi.refreshOrder(order.getId());
		TApplication.getInstance().addActivity(this);

		showMainReceiver = new ShowMainReceiver();
		IntentFilter filter = new IntentFilter(
				"com.draratra.driver.showmain");
		// Every receiver registered here has a matching unregisterReceiver in onDestroy; adding or
		// removing one means changing both places.
		registerReceiver(showMainReceiver, filter);

		PgyCrashManager.register(this);

		cancelReceiver = new CancelReceiver();
		IntentFilter cancelFilter = new IntentFilter(
				"com.draratra.driver.cancelorder");
		registerReceiver(cancelReceiver, cancelFilter);

		meterReceiver = new MeterReceiver();
		IntentFilter meterFilter = new IntentFilter("com.draratra.driver.meter");
		registerReceiver(meterReceiver, meterFilter);

		locationReceiver = new LocationReceiver();
		IntentFilter locationFilter = new IntentFilter(
				"com.draratra.driver.location");
		registerReceiver(locationReceiver, locationFilter);

		// 注册接收分钟改变的广播
		registerReceiver(timeTickReceiver, new IntentFilter(
				"android.intent.action.TIME_TICK"));

	}

	protected void onStart() {
		// ensureNaviDir sets sdcardPath, which initNavi passes to the navigation SDK, so it has to
		// run first; without a mounted external storage, navigation is never initialised.
		if (ensureNaviDir()) {
			initNavi();
		}

		super.onStart();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		// Marks the app as foreground through a static flag on MainActivity.
		MainActivity.isForeground = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void initViews() {

		// The meter view is inflated without a parent, so its fields come from meterView and not
		// from the activity layout.
		meterView = View.inflate(this, R.layout.item_meter, null);
		meterView.setOnClickListener(this);
		allMoneyView1 = (TextView) meterView.findViewById(R.id.tv_all_money1);
		allMoneyView2 = (TextView) meterView.findViewById(R.id.tv_all_money2);
		startDistanceView = (TextView) meterView
				.findViewById(R.id.tv_start_distance);
		startMoneyView = (TextView) meterView.findViewById(R.id.tv_start_money);
		distanceView = (TextView) meterView.findViewById(R.id.tv_distance);
		distanceMoneyView = (TextView) meterView
				.findViewById(R.id.tv_distance_money);
		allTimeView = (TextView) meterView.findViewById(R.id.tv_all_time);
		timeMoneyView = (TextView) meterView.findViewById(R.id.tv_time_money);

		alreadyButton = (Button) findViewById(R.id.btn_already);
		emergencyButton = (ImageButton) findViewById(R.id.ib_emergency_help);
		arriveButton = (Button) findViewById(R.id.btn_arrive);

		backView = (ImageView) findViewById(R.id.iv_back);
		startPlaceView = (TextView) findViewById(R.id.tv_start_place);
		titleView = (TextView) findViewById(R.id.tv_title);
		endPlaceView = (TextView) findViewById(R.id.tv_end_place);
		moneyView = (TextView) findViewById(R.id.tv_money);
		remarkView = (TextView) findViewById(R.id.tv_remark);
		timeView = (TextView) findViewById(R.id.tv_time);
		hintView = (TextView) findViewById(R.id.tv_hint);
		contactView = (ImageView) findViewById(R.id.iv_contact);
		payStatusView = (TextView) findViewById(R.id.tv_payStatus);
		downText = (TextView) findViewById(R.id.tv_down);
		moreText = (TextView) findViewById(R.id.tv_more);

		awardView = (TextView) findViewById(R.id.tv_award);
		awardLayout = (LinearLayout) findViewById(R.id.ll_award);
		btnGroup = (LinearLayout) findViewById(R.id.ll_btn_group);
		yyGroup = (LinearLayout) findViewById(R.id.ll_yy_group);
		moneyLayout = (LinearLayout) findViewById(R.id.ll_money);
		remarkLayout = (LinearLayout) findViewById(R.id.ll_remark);
		moreLayout = (FrameLayout) findViewById(R.id.rl_more);
		downLayout = (LinearLayout) findViewById(R.id.ll_down);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		complainLayout = (LinearLayout) findViewById(R.id.ll_complain);
		helpLayout = (LinearLayout) findViewById(R.id.ll_help);

		downIcon = (ImageView) findViewById(R.id.iv_down);
		positionView = (ImageView) findViewById(R.id.iv_position);
		cashLayout = (LinearLayout) findViewById(R.id.ll_cash);
		cancelView = findViewById(R.id.view_cancel);
		helpView = findViewById(R.id.view_help);

		mapView = (MapView) findViewById(R.id.mapview);
		baiduMap = mapView.getMap();
		// Traffic is shown on this first map, and showOrderMarkers turns it off later.
		baiduMap.setTrafficEnabled(true);

		routeSearch = RoutePlanSearch.newInstance();
		// Route results arrive asynchronously in routeListener, so the listener has to be attached
		// before planRoute can run from bindOrder below.
		routeSearch.setOnGetRoutePlanResultListener(routeListener);

		mapView.showZoomControls(false);
		// Centres on MainActivity's last known position; if MainActivity has no instance, it falls
		// back to (0, 0).
		LatLng ll = MainActivity.instance == null ? new LatLng(0, 0) : new LatLng(MainActivity.instance.latitude,
				MainActivity.instance.longitude);
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(ll).build());
		baiduMap.setMapStatus(mMapStatusUpdate);

		// The first bind passes "" for the three time values, which skips queryDistance, and
		// "0.00" for thank_tip and h_id, so no tip is shown and the award reads 0.00元 until the
		// server refresh binds again.
		bindOrder(order.getStartPlace(), order.getEndPlace(), order.getPhone(), order.getPeople(),
				order.getStatus(), order.getMoney(), order.getPayStatus(), order.getRemark(),
				order.getSubscribeTime(), order.getPStatus(), order.getYyStatus(),order.getCharteredBus(),"", "", "","0.00",order.getOthers(),"0.00");

		alreadyButton.setOnClickListener(this);
		emergencyButton.setOnClickListener(this);
		arriveButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		contactView.setOnClickListener(this);
		positionView.setOnClickListener(this);
		moreText.setOnClickListener(this);
		downLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		cashLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		complainLayout.setOnClickListener(this);

	}

	public void showOrderMarkers() {
		// Clearing removes any route, car marker or info window before the two static markers are
		// drawn.
		baiduMap.clear();
		baiduMap.setTrafficEnabled(false);

		BitmapDescriptor bitmp1 = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_s);
		LatLng sll = new LatLng(Double.parseDouble(order.getStartLat()),
				Double.parseDouble(order.getStartLon()));
		// Order coordinates are stored as strings and converted from the COMMON coordinate type
		// before they are placed on the map; Double.parseDouble throws if a coordinate is empty.
		sll = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(sll).convert();// 坐标转换
		OverlayOptions option1 = new MarkerOptions().position(sll)// 设置marker的位置
				.icon(bitmp1);// 设置marker的图标

		baiduMap.addOverlay(option1);

		BitmapDescriptor bitmp2 = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_e);
		LatLng ell = new LatLng(Double.parseDouble(order.getEndLat()),
				Double.parseDouble(order.getEndLon()));
		ell = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(ell).convert();// 坐标转换
		OverlayOptions option2 = new MarkerOptions().position(ell)// 设置marker的位置
				.icon(bitmp2);// 设置marker的图标
		baiduMap.addOverlay(option2);

		// Centres on the pickup point at zoom 14, not on the midpoint of the two markers.
		MapStatus mMapStatus = new MapStatus.Builder().target(sll).zoom(14)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		if (baiduMap != null && mMapStatusUpdate != null)
			baiduMap.setMapStatus(mMapStatusUpdate);
	}

	public void bindOrder(String start_place, String end_place, String phone,
			String people, String status, String money, String payStatus,
			String remark, String subscribeTime, String p_status,
			String yy_status,String chartered_bus, String time, String stime, String etime,String thank_tip,String others,String h_id) {

		startPlaceView.setText(start_place);
		endPlaceView.setText(end_place);
		payStatusView.setText(payStatus);
		awardView.setText(h_id + "元");
		// Only the exact string "0.00" hides the tip. For example, money "25.00" with thank_tip
		// "3.00" gives "25.00元（小费3.00元）" at size 14, while thank_tip "0.00" gives "25.00元" at size
		// 18.
		moneyView.setText(money + "元" + (thank_tip.equals("0.00")?"":("（小费" + thank_tip + "元）")));
		if(thank_tip.equals("0.00")){
			moneyView.setTextSize(18);
		}else{
			moneyView.setTextSize(14);
		}
		updateHintText();
		// A remark such as "call tel:12345" splits into "call " and "12345" and shows as "call
		// (12345)"; only in this case does tapping the remark row dial the number. A remark with
		// no "tel:" keeps no click listener.
		if (remark.contains("tel:")) {
			String[] parts = remark.split("tel:", -1);
			remarkView.setText(parts[0] + "(" + parts[1] + ")");
			remarkLayout.setOnClickListener(this);
		} else {
			remarkView.setText(remark);
		}
		timeView.setText(subscribeTime);
		// 已接单、已接预约单
		if (p_status.equals("0")) {
			// 普通订单
			if (subscribeTime.equals(""))
				setButtonStyle(1);
			else // 预约单
			{
				// A reservation order stays on the confirm-reservation style until yy_status
				// becomes "1"; any other yy_status leaves the buttons unchanged.
				if (yy_status.equals("0")) {
					setButtonStyle(2); // 未确定预约
				} else if (yy_status.equals("1")) {
					setButtonStyle(1); // 已确定预约

				}
			}
		}
		// 已上车
		else if (p_status.equals("1")) {
			setButtonStyle(3);
			// The trip distance is queried only when the server has supplied both time values,
			// because queryDistance parses them as integers.
			if (!time.equals("") && !stime.equals("")) {
				queryDistance(stime, time);
			}
		}
		// 已到达目的地
		else if (p_status.equals("2")) {
			// The button text acts as state here. If the driver already tapped drop-off (style 3),
			// the order moves to style 4, "完成订单"; if the screen is opened on an order already at
			// p_status 2, the buttons are hidden.
			if (alreadyButton.getText().toString()
					.contains("乘客已送达目的地")){
				setButtonStyle(4);
			}else{
				btnGroup.setVisibility(View.GONE);
				emergencyButton.setVisibility(View.GONE);
			}
		}
		// Status "0" or "-1" shows a read-only view with no position, cancel, help or action
		// buttons, and only the start and end markers.
		if (status.equals("0") || status.equals("-1")) {
			titleView.setText(order.getOType());
			positionView.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			cancelView.setVisibility(View.GONE);
			helpView.setVisibility(View.GONE);
			btnGroup.setVisibility(View.GONE);
			showOrderMarkers();
		} else {
			if (p_status.equals("0")) {
				// The title works as a guard, so repeated binds from periodic refreshes plan the
				// route to the passenger only once and don't clear and redraw the map each time.
				if (!titleView.getText().toString().equals("去接乘客")) {
					titleView.setText("去接乘客");
					positionView.setVisibility(View.VISIBLE);
					cancelLayout.setVisibility(View.VISIBLE);
					cancelView.setVisibility(View.VISIBLE);
					helpLayout.setVisibility(View.GONE);
					helpView.setVisibility(View.GONE);
					planRoute(0);
				}
			} else if (p_status.equals("1")) {
				// The same title guard as above: the route to the destination is planned only when
				// p_status first becomes "1" on this screen.
				if (!titleView.getText().toString().equals("去送乘客")) {
					titleView.setText("去送乘客");
					positionView.setVisibility(View.VISIBLE);
					cancelLayout.setVisibility(View.GONE);
					cancelView.setVisibility(View.GONE);
					helpLayout.setVisibility(View.VISIBLE);
					helpView.setVisibility(View.VISIBLE);
					planRoute(1);
				}
			} else if (p_status.equals("2")) {
				titleView.setText(order.getOType());
				positionView.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.GONE);
				helpLayout.setVisibility(View.GONE);
				cancelView.setVisibility(View.GONE);
				helpView.setVisibility(View.GONE);
				showOrderMarkers();
			}
			// The cash row appears only while status is "5"; tapping it opens ChangeConfirmDialog
			// with request code 1066.
			if (status.equals("5"))
				cashLayout.setVisibility(View.VISIBLE);
			else
				cashLayout.setVisibility(View.GONE);
		}
	}

	public void showMeterValues(String all_money1, String all_money2,
			String start_distance, String start_money, String distance,
			String distance_money, String all_time, String time_money) {

		allMoneyView1.setText(all_money1);
		allMoneyView2.setText(all_money2);
		// Each figure is wrapped for display: for example, distance "3.2" shows as "（3.2公里）" and
		// all_time "15" as "（15分钟）".
		startDistanceView.setText("（" + start_distance + "公里）");
		startMoneyView.setText(start_money + "元");
		distanceView.setText("（" + distance + "公里）");
		distanceMoneyView.setText(distance_money + "元");
		allTimeView.setText("（" + all_time + "分钟）");
		timeMoneyView.setText(time_money + "元");

	}

	public void queryDistance(final String stime, final String time) {
		// Creates a new trace client on every call and queries the driven distance of the track
		// entity named by the stored "licence" preference, between stime and time.
		LBSTraceClient client = new LBSTraceClient(getApplicationContext());
		long serviceId = 207575;
		String entityName = prefs.getString("licence", "");
		OnTrackListener trackListener = new OnTrackListener() {

			// 请求失败回调接口
			public void onRequestFailedCallback(String message) {
				// The order refresh, every 9 s during the trip, asks again.
				System.out.println("track请求失败回调接口消息 : " + message);
			}

			// 查询里程回调接口
			public void onQueryDistanceCallback(String response) {
				// Status "0" carries a distance, which is rebroadcast on the meter action;
				// MeterReceiver in this activity picks it up and passes it to DriverApi for the
				// fee.
				super.onQueryDistanceCallback(response);
				System.out.println("查询历史轨迹回调接口消息 : " + response);
				String status = JsonUtil.getJsonString(DrivingActivity.this,
						response, "status");
				if (status.equals("0")) {
					String distance = JsonUtil.getJsonString(
							DrivingActivity.this, response, "distance");
					Intent intent = new Intent("com.draratra.driver.meter");
					intent.putExtra("distance", distance);
					sendBroadcast(intent);
				} else if (status.equals("2")) {
					final String message = JsonUtil.getJsonString(
							DrivingActivity.this, response, "message");
					// runOnUiThread is used so that the toast is shown on the main thread
					// whichever thread delivers the callback.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(DrivingActivity.this,
									message + "，请联系客服", Toast.LENGTH_SHORT).show();
						}
					});

				}
			}
		};
		// Integer.parseInt throws NumberFormatException on empty or non-numeric input; bindOrder's
		// empty-string check is the only guard in this activity.
		client.queryDistance(serviceId, entityName, 1,
				"need_denoise=1,need_vacuate=1,need_mapmatch=0", "driving",
				Integer.parseInt(stime), Integer.parseInt(time), trackListener);
	}

	public void scheduleRefresh() {

		// Posts a single refresh 9000 ms later and does not repeat by itself; onDestroy and the
		// drop-off tap remove it through removeCallbacks.
		handler.postDelayed(refreshTask, 9000);

	}

	// 改变主button风格 used in bind
	public void setButtonStyle(int style) {
		// Style 1 is the pickup stage (boarded and arrived buttons). Style 2 is an unconfirmed
		// reservation (orange confirm button only). Style 3 is on the trip (drop-off button plus
		// emergency). Style 4 is the finish button. onClick chooses its action by matching these
		// texts, so changing a label here also changes that dispatch. Any other value does
		// nothing.
		switch (style) {
		case 1:
			btnGroup.setVisibility(View.VISIBLE);
			emergencyButton.setVisibility(View.GONE);
			alreadyButton
					.setBackgroundResource(R.drawable.btn_rectangle_theme);
			alreadyButton.setText("乘客已上车(开始计价)");
			arriveButton.setVisibility(View.VISIBLE);
			break;
		case 2:
			btnGroup.setVisibility(View.VISIBLE);
			emergencyButton.setVisibility(View.GONE);
			alreadyButton.setBackgroundResource(R.drawable.btn_bg_orange);
			alreadyButton.setText("确定预约");
			arriveButton.setVisibility(View.GONE);
			break;
		case 3:
			btnGroup.setVisibility(View.VISIBLE);
			emergencyButton.setVisibility(View.VISIBLE);
			alreadyButton
					.setBackgroundResource(R.drawable.btn_rectangle_theme);
			arriveButton.setVisibility(View.GONE);
			alreadyButton.setText("乘客已送达目的地(结束计价)");
			break;
		case 4:
			btnGroup.setVisibility(View.VISIBLE);
			emergencyButton.setVisibility(View.VISIBLE);
			alreadyButton
					.setBackgroundResource(R.drawable.btn_rectangle_theme);
			alreadyButton.setText("完成订单");
			arriveButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 不随系统字体改变手机字体大小
	public Resources getResources() {
		// Runs on every resource lookup, and each time it overwrites the resources' configuration
		// with a fresh default one, so system settings such as font scale never apply to this
		// screen.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onDestroy() {
		// Asks the order list elsewhere to refresh before this screen is torn down.
		Intent intent = new Intent("com.draratra.driver.orderlistrefresh");
		sendBroadcast(intent);
		baiduMap.clear();
		routeSearch.destroy();
		mapView.onDestroy();
		PgyCrashManager.unregister();
		// Removing the pending refresh stops refreshOrder from running against a destroyed
		// activity.
		handler.removeCallbacks(refreshTask);
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so these five calls must match the registrations in onCreate one for one.
		unregisterReceiver(showMainReceiver);
		unregisterReceiver(cancelReceiver);
		unregisterReceiver(locationReceiver);
		unregisterReceiver(meterReceiver);
		unregisterReceiver(timeTickReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The same intent is reused by every branch below, and each one gets the reorder flag,
		// including the dial actions.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (v.getId() == meterView.getId()) {
			intent.setClass(this, MeterInfoActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
		} else {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_more:
				if (moreLayout.getVisibility() == View.GONE)
					moreLayout.setVisibility(View.VISIBLE);
				else
					moreLayout.setVisibility(View.GONE);
				break;
			case R.id.btn_already:
				// The action follows the current button text set by setButtonStyle: confirm
				// reservation, passenger boarded (which also plans the route to the destination),
				// dropped off, or finish.
				if (alreadyButton.getText().toString().contains("确定预约")) {
					orderApi.finishPoolOrder(order.getId());
				} else if (alreadyButton.getText().toString()
						.contains("乘客已上车")) {
					orderApi.catchPassenger(order.getId());
					planRoute(1);
				}else if (alreadyButton.getText().toString()
						.contains("乘客已送达目的地")) {
					// The arrived flag must be set before the refresh reply leads to a meter
					// broadcast, so that MeterReceiver takes the final-fee branch.
					arrived = true;
					handler.removeCallbacks(refreshTask);
					orderApi.refreshOrder(order.getId());
				} else if (alreadyButton.getText().toString()
						.contains("完成订单")) {
					finish();
				}
				break;
			case R.id.iv_position:
				intent.setClass(DrivingActivity.this, NavigationActivity.class);
				// NavigationActivity answers with result 1064 for the built-in navigator or 1065
				// for the external app, and onActivityResult handles both.
				startActivityForResult(intent, 1063);
				break;
			case R.id.iv_contact:
				// Completed ("6") and cancelled ("0", "-1") orders show a toast and return early,
				// so the more-menu hiding at the end of onClick is skipped.
				if (order.getStatus().equals("6")) {
					Toast.makeText(this, "订单已完成，如需联系乘客请拨打客服热线", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (order.getStatus().equals("0")) {
					Toast.makeText(this, "订单已取消，如需联系乘客请拨打客服热线", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (order.getStatus().equals("-1")) {
					Toast.makeText(this, "订单已取消，如需联系乘客请拨打客服热线", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				intent.setClass(this, ContactActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				break;

			case R.id.ib_emergency_help:
				intent.setClass(DrivingActivity.this, HelpingActivity.class);
				intent.putExtra("or_id", order.getId());
				startActivity(intent);
				break;
			case R.id.ll_remark:
				intent.setAction("android.intent.action.DIAL");
				// If the remark has no "tel:", the dial intent is started with no number.
				if (order.getRemark().contains("tel:")) {
					String[] parts = order.getRemark().split("tel:", -1);
					intent.setData(Uri.parse("tel:" + parts[1]));
				}
				startActivity(intent);
				break;
			case R.id.ll_down:
				// Expanding shows the money row always, and the remark, reservation and award rows
				// only when their order fields differ from "" or "0.00"; collapsing hides all four
				// rows.
				if (!detailsExpanded) {
					detailsExpanded = true;
					downIcon.setBackgroundResource(R.drawable.iconfont_up_one);
					downText.setText("隐藏更多信息");
					moneyLayout.setVisibility(View.VISIBLE);
					if (!order.getRemark().equals("")) {
						remarkLayout.setVisibility(View.VISIBLE);
					}
					if (!order.getSubscribeTime().equals("")) {
						yyGroup.setVisibility(View.VISIBLE);
					}
					if (!order.getServerMoney().equals("0.00")) {
						awardLayout.setVisibility(View.VISIBLE);
					}
				} else {
					detailsExpanded = false;
					downIcon.setBackgroundResource(R.drawable.iconfont_down_one);
					downText.setText("查看更多信息");
					moneyLayout.setVisibility(View.GONE);
					remarkLayout.setVisibility(View.GONE);
					yyGroup.setVisibility(View.GONE);
					awardLayout.setVisibility(View.GONE);
				}

				break;
			case R.id.ll_cash:
				intent.setClass(this, ChangeConfirmDialog.class);
				startActivityForResult(intent, 1066);
				break;
			case R.id.btn_arrive:
				orderApi.markArrived(order.getId());
				break;
			case R.id.ll_cancel:
				intent.setClass(this, CancelOrderActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				break;
			case R.id.ll_complain:
				intent.setAction("android.intent.action.DIAL");
				intent.setData(Uri.parse("tel:"
						+ prefs.getString("police_phone", "")));
				startActivity(intent);
				break;
			case R.id.ll_help:
				intent.setClass(DrivingActivity.this, HelpingActivity.class);
				intent.putExtra("or_id", order.getId());
				startActivity(intent);
				break;
			}
			// Any click other than the more toggle closes an open more menu, so that it does not
			// stay open behind the action taken.
			if (moreLayout.getVisibility() == View.VISIBLE
					&& v.getId() != R.id.tv_more)
				moreLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not handled by a child view close the more menu; returning false leaves the
		// event unconsumed.
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
		}
		return false;
	}

	public void showCarMarker(boolean isMeter) {
		BitmapDescriptor bitmp = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_car);
		LatLng sll = new LatLng(MainActivity.instance.latitude,
				MainActivity.instance.longitude);
		OverlayOptions option = new MarkerOptions().position(sll)
				.icon(bitmp);
		// The old marker is removed first so that each location broadcast moves the car instead of
		// adding another one.
		if (carMarker != null)
			carMarker.remove();
		if (isMeter) {
			// Shows the meter bubble anchored at the car's position, with a y offset of -72 passed
			// as the info window's offset.
			infoWindow = new InfoWindow(meterView, sll, -72);
			baiduMap.showInfoWindow(infoWindow);
		}
		// setToTop keeps the car drawn above the route overlay that planRoute added.
		carMarker = (Marker) baiduMap.addOverlay(option);
		carMarker.setToTop();

		MapStatus mMapStatus = new MapStatus.Builder().target(sll).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		baiduMap.setMapStatus(mMapStatusUpdate);
	}

	public boolean hasLocation() {
		boolean located = false;
		// A latitude or longitude of exactly 0 counts as no fix yet. On success it also stores
		// myLatLng, which launchNavi depends on.
		if (MainActivity.instance != null && MainActivity.instance.longitude != 0
				&& MainActivity.instance.latitude != 0) {
			myLatLng = new LatLng(MainActivity.instance.latitude,
					MainActivity.instance.longitude);
			located = true;
		}
		return located;
	}

	public void refreshOrderStatus() {
		// Sends the finish request for this order; it is reached only from the 1057/1058 result
		// pair.
		orderApi.finishOrder(order.getId());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are paired: 1063 with 1064 starts the built-in navigator, 1063
		// with 1065 opens the external app, 1066 with 1067 transfers the order, and 1057 with 1058
		// finishes it.
		if (requestCode == 1057 && resultCode == 1058) {
			this.refreshOrderStatus();

		}else if (requestCode == 1063 && resultCode == 1064) {
			// If navigation has not finished initialising, nothing happens and no message is
			// shown.
			if(!hasLocation()){
				Toast.makeText(this, "正在获取定位中，请稍后重试", Toast.LENGTH_SHORT).show();
			}else if (BaiduNaviManager.isNaviInited()) {
				double lat = 0;
				double lon = 0;
				// Heads to pickup while p_status is "0" and to the destination while it is "1";
				// any other p_status leaves lat and lon at 0.
				if (order.getPStatus().equals("0")) {
					lat = Double.valueOf(order.getStartLat());
					lon = Double.valueOf(order.getStartLon());
				} else if (order.getPStatus().equals("1")) {
					lat = Double.valueOf(order.getEndLat());
					lon = Double.valueOf(order.getEndLon());
				}
				launchNavi(new LatLng(lat,lon));
			}
		} else if (requestCode == 1066 && resultCode == 1067) {
			orderApi.transferOrder(order.getId());
		} else if (requestCode == 1063 && resultCode == 1065) {
			// Checks for the external navigation app by package name before handing over the
			// destination coordinates as strings.
			if (AppUtils.isAppInstalled("com.autonavi.minimap")) {
				if (order.getPStatus().equals("0"))
					AppUtils.openAmapNavi(this, getPackageName(), null,
							order.getStartLat(), order.getStartLon(), "0", "2");
				else if (order.getPStatus().equals("1")) {
					AppUtils.openAmapNavi(this, getPackageName(), null,
							order.getEndLat(), order.getEndLon(), "0", "2");
				}
			} else {
				Toast.makeText(this, "您的手机中未发现高德地图", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Created in initViews and destroyed in onDestroy; planRoute must not run outside that window.
	 */
	RoutePlanSearch routeSearch = null;

	private void planRoute(int type) {
		// The map is cleared even when the method returns early, so the markers and route
		// disappear until a new route comes back.
		baiduMap.clear();
		if (MainActivity.instance == null) {
			return; // no position to plan from
		} else {
			// The start is the driver's live position as MainActivity holds it, and it is used
			// as-is; only the order coordinate is converted.
			LatLng sll = new LatLng(MainActivity.instance.latitude,
					MainActivity.instance.longitude);
			LatLng ell = null;
			// Type 0 routes to the pickup point and type 1 to the destination, and toPassenger is
			// set to match for the overlay icons.
			if (type == 0) {
				toPassenger = true;
				ell = new LatLng(Double.parseDouble(order.getStartLat()),
						Double.parseDouble(order.getStartLon()));
			} else if (type == 1) {
				toPassenger = false;
				ell = new LatLng(Double.parseDouble(order.getEndLat()),
						Double.parseDouble(order.getEndLon()));
			}
			ell = new CoordinateConverter()
					.from(CoordinateConverter.CoordType.COMMON).coord(ell)
					.convert();// 坐标转换
			PlanNode sNode = PlanNode.withLocation(sll);
			PlanNode eNode = PlanNode.withLocation(ell);
			routeSearch.drivingSearch((new DrivingRoutePlanOption()).from(sNode)
					.to(eNode));

		}
	}

	OnGetRoutePlanResultListener routeListener = new OnGetRoutePlanResultListener() {

		public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
		}

		public void onGetTransitRouteResult(TransitRouteResult arg0) {
		}

		public void onGetMassTransitRouteResult(
				MassTransitRouteResult massTransitRouteResult) {
		}

		// 开车路线回调
		public void onGetDrivingRouteResult(DrivingRouteResult result) {

			// Any error, or a null result, ends with a toast and no route.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(DrivingActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				// 起终点或途经点地址有岐义
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				final DrivingRouteOverlay overlay = new DrivingRouteOverlay(
						baiduMap);
				baiduMap.setOnMarkerClickListener(overlay);
				// Only the first route line is drawn; its distance and duration are printed to
				// standard output.
				overlay.setData(result.getRouteLines().get(0));
				System.out.println(result.getRouteLines().get(0).getDistance());
				System.out.println(result.getRouteLines().get(0).getDuration());
				overlay.addToMap();
				overlay.zoomToSpan();
				// zoomToSpan runs once now and again after 2000 ms on a new main-thread handler,
				// so the map is re-fitted to the route after it settles.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						overlay.zoomToSpan();
					}
				}, 2000);
				baiduMap.removeMarkerClickListener(overlay);
			}
		}

		public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
		}

		public void onGetBikingRouteResult(BikingRouteResult arg0) {
		}
	};
	private class DrivingRouteOverlay extends RouteOverlay {

		public DrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public int getLineColor() {
			// Draws the route as an opaque light blue, RGB (18, 183, 246).
			return Color.rgb(18, 183, 246);
		}

		/**
		 * @return 起点图标
		 */
		@Override
		public BitmapDescriptor getStartIcon() {
			return toPassenger ? BitmapDescriptorFactory
					.fromResource(R.drawable.iconfont_s) : BitmapDescriptorFactory
					.fromResource(R.drawable.iconfont_s);
		}

		/**
		 * @return 终点图标
		 */
		@Override
		public BitmapDescriptor getEndIcon() {
			// On the way to pickup, the route ends with the passenger icon; on the trip, it ends
			// with the destination icon.
			return toPassenger ? BitmapDescriptorFactory
					.fromResource(R.drawable.iconfont_passenger)
					: BitmapDescriptorFactory
					.fromResource(R.drawable.iconfont_e);
		}
	}

	private boolean ensureNaviDir() {
		// Returns true only when external storage is mounted and the directory exists or mkdir did
		// not throw; sdcardPath stays null otherwise.
		sdcardPath = getSdcardPath();
		if (sdcardPath != null) {
			File f = new File(sdcardPath, sDir);
			if (!f.exists()) {
				try {
					f.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			return true;
		}
		return false;
	}
	private String sdcardPath = null;
	/**
	 * The directory name under external storage that is passed to the navigation SDK together with
	 * sdcardPath.
	 */
	private static String sDir = "QuJianPinCheDriver";

	private void initNavi() {
		// Initialisation is asynchronous; BaiduNaviManager.isNaviInited is checked in
		// onActivityResult before launchNavi is used.
		BaiduNaviManager.getInstance().init(DrivingActivity.this, sdcardPath, sDir,
				new BaiduNaviManager.NaviInitListener() {
					public void onAuthResult(int status, String msg) {
						DrivingActivity.this.runOnUiThread(new Runnable() {

							public void run() {
							}
						});
					}

					public void initSuccess() {
						// Settings are applied only after a successful initialisation; the auth,
						// start and failure callbacks take no action.
						applyNaviSettings();
					}

					public void initStart() {
					}

					public void initFailed() {
					}
				}, null, naviHandler, null);
	}

	/**
	 * Passed to the navigation SDK during init; every message it receives falls through to the
	 * default case and is ignored.
	 */
	private Handler naviHandler = new Handler() {

		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
				default:
					return;
			}
		}

	};
	private String getSdcardPath() {
		String sdcardPath = null;
		// External storage counts as usable only in the MEDIA_MOUNTED state; read-only or removed
		// storage returns null.
		boolean sdcardExist = Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			sdcardPath = Environment.getExternalStorageDirectory()
					.toString();
		}
		return sdcardPath;
	}

	public class NaviRoutePlanListener implements BaiduNaviManager.RoutePlanListener {
		/**
		 * The start node of the planned navigation, passed to StartGuideActivity once route
		 * planning succeeds.
		 */
		private BNRoutePlanNode node = null;

		public NaviRoutePlanListener(BNRoutePlanNode node) {
			this.node = node;
		}

		@Override
		public void onJumpToNavigator() {
			Log.e("-------------", "-------------算路成功");
			Intent intent = new Intent(DrivingActivity.this, StartGuideActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			intent.putExtra("routePlanNode", node);
			startActivity(intent);
			// On success and on failure alike, the static dialog created in launchNavi is
			// cancelled.
			loadingDialog.cancel();
		}

		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(DrivingActivity.this, "算路失败", Toast.LENGTH_SHORT).show();
			loadingDialog.cancel();
		}

	}

	class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cancelled orders (status "0") ignore location updates. Otherwise, the car marker is
			// drawn without the meter during pickup and with the meter on the trip.
			if (!order.getStatus().equals("0")) {
				if (order.getPStatus().equals("0")) {
					showCarMarker(false);
				} else if (order.getPStatus().equals("1")) {
					showCarMarker(true);
				}
			}

		}
	}

	class MeterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Before arrival, the broadcast distance gives a running fee breakdown. After the
			// drop-off tap, the pending refresh is cancelled and the final fee is computed for the
			// whole order.
			if (!arrived)
				orderApi.computeFeeBreakdown(intent.getStringExtra("distance"),
						order.getId());

			else {
				handler.removeCallbacks(refreshTask);
				orderApi.computeFee(intent.getStringExtra("distance"), order,
						true);
			}
		}

	}

	class CancelReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes the screen only when the cancelled order id matches this order; other
			// cancellations are ignored.
			if (order != null && order.getId().equals((intent.getStringExtra("id"))))
				DrivingActivity.this.finish();
		}
	}

	private Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			// Re-fetches the order; scheduleRefresh posts it, and the reply can bind the order
			// again through bindOrder.
			orderApi.refreshOrder(order.getId());
		}
	};

	class ShowMainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The type extra defaults to 0 when absent, and only type 1 closes this screen.
			int type = intent.getIntExtra("type", 0);
			if (type == 1)
				DrivingActivity.this.finish();
		}
	}

	private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DrivingActivity.this.updateHintText();
		}
	};
	int routeType = 1;
	List<LatLng> routePoints = new ArrayList<LatLng>();

	private void launchNavi(LatLng destination) {
		// The dialog is stored in the static field so that the route-plan listener and
		// applyNaviSettings can dismiss it.
		DrivingActivity.this.loadingDialog = AppUtils.createLoadingDialog(DrivingActivity.this,
				"导航加载中...");
		DrivingActivity.this.loadingDialog.show();
		// / 起终点算路 起点BD09ll坐标
		PlanNode stNode = PlanNode.withLocation(myLatLng);
		// / 终点BD09ll坐标
		LatLng endLatLng = new CoordinateConverter()
				.from(CoordinateConverter.CoordType.COMMON)
				.coord(destination)
				.convert();// 坐标转换
		PlanNode enNode = PlanNode.withLocation(endLatLng);
		// The straight-line distance is rounded half-up to two decimals before the comparison:
		// 49.994 becomes 49.99 and shows a toast, while 49.996 becomes 50.00 and starts
		// navigation.
		double distance = DistanceUtil.getDistance(myLatLng, endLatLng);
		BigDecimal decimal = new BigDecimal(distance);
		double f_distance = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		if(f_distance < 50){
			Toast.makeText(DrivingActivity.this,"距离目的地过近，无需导航",Toast.LENGTH_SHORT).show();
			DrivingActivity.this.loadingDialog.cancel();
		}else{
			// Navigation nodes take longitude first, then latitude.
			BNRoutePlanNode sNode = new BNRoutePlanNode(stNode.getLocation().longitude, stNode.getLocation().latitude,
					"", null, 3);
			BNRoutePlanNode eNode = new BNRoutePlanNode(enNode.getLocation().longitude, enNode.getLocation().latitude,
					"", null, 3);
			if (stNode != null && enNode != null) {
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				list.add(sNode);
				list.add(eNode);
				BaiduNaviManager.getInstance().launchNavigator(DrivingActivity.this, list, /* 算路方式 */1,
						true, new NaviRoutePlanListener(sNode));
			}
		}

	}

	public void updateHintText() {
		// The countdown is shown only for reservation orders with status "3" and p_status "0";
		// every other case hides the hint.
		if (order.getSubscribeTime().equals("")) {
			hintView.setVisibility(View.GONE);
		}else if(order.getStatus().equals("3")
				&& order.getPStatus().equals("0")){
			hintView.setVisibility(View.VISIBLE);
			final SimpleDateFormat sf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date yytime = sf.parse(order.getSubscribeTime());
				Date nowtime = new Date(System.currentTimeMillis());
				if (nowtime.before(yytime)) {
					long time1 = yytime.getTime()
							- nowtime.getTime();
					// The remaining minutes are rounded up by adding 1 after integer division. For
					// example, 10 min 5 s gives 11 and shows "11分钟", while 90 min 30 s gives 91
					// and shows "1小时31分钟".
					if (time1 / 1000 / 60 + 1 < 60
							&& time1 / 1000 / 60 + 1 > 0) {
						hintView.setText("距预约时间还有："
								+ (time1 / 1000 / 60 + 1)
								+ "分钟");
					} else {
						long hours = (time1 / 1000 / 60 + 1) / 60;

						long minutes = ((time1 / 1000 / 60 + 1) - 60
								* hours);

						hintView.setText("距预约时间还有："
								+ hours + "小时"
								+ minutes + "分钟");
					}

				} else {
					hintView.setText("预约时间已过");
				}

			} catch (ParseException e) {
				// If the reservation time cannot be parsed, the hint stays visible with its
				// previous text.
				e.printStackTrace();
			}

		}else{
			hintView.setVisibility(View.GONE);
		}
	}
	private void applyNaviSettings() {
		// Applied after every successful navigation initialisation, before any navigator is
		// launched.
		BNaviSettingManager.setDayNightMode(1);//日夜模式
		BNaviSettingManager.setShowTotalRoadConditionBar(1);//全程路况条
		BNaviSettingManager.setVoiceMode(0);//播报设置
		BNaviSettingManager.setPowerSaveMode(1);//省电设置
		BNaviSettingManager.setRealRoadCondition(1);//路况设置
		// 导航初始化时加载框可能尚未创建
		if (loadingDialog != null)
			loadingDialog.cancel();
	}
}
