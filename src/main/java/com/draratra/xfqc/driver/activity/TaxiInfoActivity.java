/*
 * Shows one ride order to the driver on a map and moves it through its stages. onCreate reads the
 * Order from the intent and calls initViews, which ends in updateOrderInfo. updateOrderInfo picks
 * the action buttons through setButtonStyle, and it either marks the start and end or asks
 * routeSearch for a driving route. That route comes back in routePlanListener and is drawn by
 * DrivingRouteOverlay. Broadcast receivers refetch the order, move the car marker, refresh the
 * appointment hint every minute or close the screen. In-app navigation needs prepareStorageDir and
 * initBaiduNavi in onStart, and hasLocation must return true before startNavigation runs.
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
import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.util.AppUtils;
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
 * 运营车接单界面
 */
public class TaxiInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Each of these receivers, plus timeTickReceiver, is registered exactly once in onCreate and
	 * unregistered in onDestroy, so adding or removing a receiver means changing both places.
	 */
	private CancelOrderReceiver cancelOrderReceiver;
	private OrderRefreshReceiver orderRefreshReceiver;
	private LocationReceiver locationReceiver;
	private ShowMainReceiver showMainReceiver;

	/**
	 * Created in initViews with routePlanListener attached, so every drivingSearch issued by
	 * drawRoute reports back to onGetDrivingRouteResult; destroyed in onDestroy.
	 */
	RoutePlanSearch routeSearch = null;

	/**
	 * Deserialized from the "order" extra in onCreate and dereferenced there without a null check;
	 * its status, progress and coordinate fields are all strings, and every branch below compares
	 * them with equals.
	 */
	public Order order;
	private SharedPreferences preferences;
	private DriverApi orderService;

	// 百度地图相关
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Written only by hasLocation and read by startNavigation as the navigation start point, so it
	 * holds whatever fix the last successful hasLocation call stored.
	 */
	private LatLng currentLatLng;
	/**
	 * The one car icon on the map; updateCarMarker removes the previous marker before adding a new
	 * one.
	 */
	private Marker carMarker;

	// 计价器信息窗口
	private View meterView;

	private ImageView backIcon, downArrow, contactIcon, positionIcon;
	private TextView titleView, startPlaceView, endPlaceView, peopleView,
			moneyView, payStatusView, remarkView, timeView, awardView,
			hintView, moreView, downText;
	/**
	 * The text of alreadyButton doubles as screen state: setButtonStyle writes one of four labels,
	 * and both onClick and the p_status "2" branch of updateOrderInfo decide what to do by
	 * matching that label.
	 */
	private Button alreadyButton, arriveButton;

	// 计价器信息窗口中的费用、里程和时长
	private TextView allMoneyView1, allMoneyView2, startDistanceView,
			startMoneyView, distanceView, distanceMoneyView, allTimeView,
			timeMoneyView;
	private LinearLayout moneyLayout, remarkLayout, reserveGroup, awardLayout,
			buttonGroup, cancelLayout, complainLayout,
			helpLayout, cashLayout, startPositionLayout, endPositionLayout,
			downLayout;
	private View cancelView, helpView;
	private ImageButton emergencyButton;
	private FrameLayout moreLayout;

	int mode = 1;
	List<LatLng> routePoints = new ArrayList<>();

	/**
	 * Handed to BaiduNaviManager.init in initBaiduNavi; its switch has only a default branch.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			default:
				break;
			}
		}

	};

	// 当前设备TF卡路径
	private String storagePath = null;

	// 路线终点是否为乘客位置
	boolean toPassenger = true;

	// 判断详情条界面是否展开
	private boolean detailsExpanded = false;

	/**
	 * Static so that startNavigation, both NaviRoutePlanListener callbacks and setNaviOptions
	 * reach the same dialog; the listener callbacks cancel it without a null check because they
	 * only run after startNavigation has created it.
	 */
	public static Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		// Must come before initViews, because initViews ends by calling updateOrderInfo and
		// drawMarkers or drawRoute, all of which read this order.
		order = (Order) getIntent().getSerializableExtra("order");
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		initViews();
		orderService = new DriverApi(this);
		// Asks for the current state of this order by id; OrderRefreshReceiver repeats the same
		// request whenever its broadcast arrives.
		orderService.getOrderInfo(order.getId());
		// 将activity加入application
		TApplication.getInstance().addActivity(this);

		// Each receiver listens on its own action string, which has to match exactly what the
		// sending side broadcasts.
		showMainReceiver = new ShowMainReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.draratra.driver.showmain");
		registerReceiver(showMainReceiver, intentFilter);

		PgyCrashManager.register(this);// 蒲公英注册

		cancelOrderReceiver = new CancelOrderReceiver();
		IntentFilter cancelFilter = new IntentFilter(
				"com.draratra.driver.cancelorder");
		registerReceiver(cancelOrderReceiver, cancelFilter);

		orderRefreshReceiver = new OrderRefreshReceiver();
		IntentFilter refreshFilter = new IntentFilter(
				"com.draratra.driver.info");
		registerReceiver(orderRefreshReceiver, refreshFilter);

		locationReceiver = new LocationReceiver();
		IntentFilter locationFilter = new IntentFilter(
				"com.draratra.driver.location");
		registerReceiver(locationReceiver, locationFilter);

		// 注册时间刷新广播
		registerReceiver(timeTickReceiver, new IntentFilter(
				Intent.ACTION_TIME_TICK));
	}

	@Override
	protected void onStart() {
		// 初始化百度导航
		if (prepareStorageDir()) {
			initBaiduNavi();
		}
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Sets a static flag owned by MainActivity before the analytics call and the superclass
		// resume.
		MainActivity.isForeground = true;
		// 统计时长
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void initViews() {
		// meterView is not part of the content view; it only appears as an InfoWindow in
		// updateCarMarker, and its clicks reach onClick, where it is matched before the id switch.
		meterView = View.inflate(this, R.layout.item_meter, null);
		meterView.setOnClickListener(this);

		mapView = (MapView) findViewById(R.id.mapview);
		baiduMap = mapView.getMap();
		// 不显示缩放按钮
		mapView.showZoomControls(false);

		// Without a MainActivity instance there is no known position, so the map is centred on (0,
		// 0) until drawMarkers or drawRoute moves it.
		LatLng ll = null;
		if (MainActivity.instance != null) {
			ll = new LatLng(MainActivity.instance.latitude,
					MainActivity.instance.longitude);
		} else {
			ll = new LatLng(0, 0);
		}
		// 地图移动至指定点
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(ll).build());
		baiduMap.setMapStatus(mMapStatusUpdate);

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
		backIcon = (ImageView) findViewById(R.id.iv_back);
		startPlaceView = (TextView) findViewById(R.id.tv_start_place);
		titleView = (TextView) findViewById(R.id.tv_title);
		endPlaceView = (TextView) findViewById(R.id.tv_end_place);
		peopleView = (TextView) findViewById(R.id.tv_people);
		moneyView = (TextView) findViewById(R.id.tv_money);
		remarkView = (TextView) findViewById(R.id.tv_remark);
		timeView = (TextView) findViewById(R.id.tv_time);
		hintView = (TextView) findViewById(R.id.tv_hint);
		contactIcon = (ImageView) findViewById(R.id.iv_contact);
		payStatusView = (TextView) findViewById(R.id.tv_payStatus);
		downText = (TextView) findViewById(R.id.tv_down);
		moreLayout = (FrameLayout) findViewById(R.id.rl_more);
		awardView = (TextView) findViewById(R.id.tv_award);
		awardLayout = (LinearLayout) findViewById(R.id.ll_award);
		buttonGroup = (LinearLayout) findViewById(R.id.ll_btn_group);
		reserveGroup = (LinearLayout) findViewById(R.id.ll_yy_group);
		moneyLayout = (LinearLayout) findViewById(R.id.ll_money);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		complainLayout = (LinearLayout) findViewById(R.id.ll_complain);
		helpLayout = (LinearLayout) findViewById(R.id.ll_help);
		cashLayout = (LinearLayout) findViewById(R.id.ll_cash);
		remarkLayout = (LinearLayout) findViewById(R.id.ll_remark);
		startPositionLayout = (LinearLayout) findViewById(R.id.ll_startposition);
		endPositionLayout = (LinearLayout) findViewById(R.id.ll_endposition);
		downLayout = (LinearLayout) findViewById(R.id.ll_down);
		downArrow = (ImageView) findViewById(R.id.iv_down);
		moreView = (TextView) findViewById(R.id.tv_more);
		cancelView = findViewById(R.id.view_cancel);
		helpView = findViewById(R.id.view_help);
		positionIcon = (ImageView) findViewById(R.id.iv_position);

		moreView.setOnClickListener(this);
		// Must be set up before the updateOrderInfo call below, because that call can reach
		// drawRoute, which uses routeSearch.
		routeSearch = RoutePlanSearch.newInstance();
		routeSearch.setOnGetRoutePlanResultListener(routePlanListener);
		alreadyButton.setOnClickListener(this);
		emergencyButton.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		contactIcon.setOnClickListener(this);
		arriveButton.setOnClickListener(this);
		downLayout.setOnClickListener(this);
		cashLayout.setOnClickListener(this);
		startPositionLayout.setOnClickListener(this);
		endPositionLayout.setOnClickListener(this);
		positionIcon.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		complainLayout.setOnClickListener(this);

		// Initial fill from the intent's order: time, stime and etime are empty, thank_tip is
		// "0.00" so the price shows no tip part at size 18, and h_id "0.00" is shown as the award
		// amount.
		updateOrderInfo(order.getStartPlace(), order.getEndPlace(),
				order.getPhone(), order.getPeople(), order.getStatus(),
				order.getMoney(), order.getPayStatus(), order.getRemark(),
				order.getSubscribeTime(), order.getProgressStatus(),
				order.getYyStatus(), order.getCharteredBus(), "", "", "",
				"0.00", order.getOthers(), "0.00");
	}

	// 绘制起点和终点
	public void drawMarkers() {
		// clear() also removes any route overlay and car marker drawn earlier, so this leaves only
		// the two order markers.
		baiduMap.clear();
		// start marker
		BitmapDescriptor bitmp1 = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_s);
		// Order coordinates are stored as strings; Double.parseDouble throws NumberFormatException
		// if one is not numeric, before anything is drawn.
		LatLng sll = new LatLng(Double.parseDouble(order.getStartLat()),
				Double.parseDouble(order.getStartLng()));
		// Order coordinates are converted from the COMMON type into the map's coordinate system
		// before placing them; the same conversion is used in drawRoute and startNavigation.
		sll = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
				.coord(sll).convert();
		OverlayOptions option1 = new MarkerOptions().position(sll).icon(bitmp1);
		baiduMap.addOverlay(option1);
		// end marker
		BitmapDescriptor bitmp2 = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_e);
		LatLng ell = new LatLng(Double.parseDouble(order.getEndLat()),
				Double.parseDouble(order.getEndLng()));
		ell = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
				.coord(ell).convert();
		OverlayOptions option2 = new MarkerOptions().position(ell).icon(bitmp2);
		baiduMap.addOverlay(option2);

		// The camera centres on the start point only and keeps the current zoom.
		MapStatus mMapStatus = new MapStatus.Builder().target(sll).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		if (baiduMap != null && mMapStatusUpdate != null) {
			baiduMap.setMapStatus(mMapStatusUpdate);
		}
	}

	/**
	 * 更新订单信息
	 */
	public void updateOrderInfo(String start_place, String end_place,
			String phone, String people, String status, String money,
			String payStatus, String remark, String subscribeTime,
			String p_status, String yy_status, String chartered_bus,
			String time, String stime, String etime,
			String thank_tip, String others, String h_id) {
		// Fills the text views from the parameters, then chooses buttons, title, visible controls
		// and map content from status, p_status and yy_status. Called from initViews with the
		// intent's order; the refreshed-data path goes through the same parameters.
		startPlaceView.setText(start_place);
		endPlaceView.setText(end_place);
		payStatusView.setText(payStatus);

		// Only the exact string "0.00" means no tip. Example: money "25.00" with thank_tip "0.00"
		// gives "25.00" plus the unit at size 18. With thank_tip "5.00", a bracketed part
		// containing 5.00 is appended and the size drops to 14. A thank_tip of "0" would still
		// count as a tip.
		moneyView.setText(money
				+ "\u5143"
				+ (thank_tip.equals("0.00") ? "" : "\uff08\u5c0f\u8d39" + thank_tip
						+ "\u5143\uff09"));
		if (thank_tip.equals("0.00")) {
			moneyView.setTextSize(18);
		} else {
			moneyView.setTextSize(14);
		}

		// updateAppointmentHint reads the order field rather than these parameters, so the order
		// must already hold the same values when this runs.
		updateAppointmentHint();
		awardView.setText(h_id + "\u5143");
		
		// 备注中带电话时，点击备注可拨打
		if (remark.contains("tel:")) {
			// Splitting with limit -1 keeps empty trailing parts. For example, "pick up at gate
			// tel:555" becomes parts ["pick up at gate ", "555"] and displays "pick up at gate
			// (555)". If "tel:" appears twice, everything after the second one is dropped from the
			// display.
			String[] parts = remark.split("tel:", -1);
			remarkView.setText(parts[0] + "(" + parts[1] + ")");
			// The click listener is attached only here, so the remark row dials only when a remark
			// with "tel:" has been shown. onClick re-splits order.getRemark() rather than this
			// parameter.
			remarkLayout.setOnClickListener(this);
		} else {
			remarkView.setText(remark);
		}
		timeView.setText(subscribeTime);
		// 订单状态 0、-1 为已取消
		if (status.equals("0") || status.equals("-1")) {
			titleView.setText(order.getStatusText());
			positionIcon.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			cancelView.setVisibility(View.GONE);
			helpView.setVisibility(View.GONE);
			buttonGroup.setVisibility(View.GONE);
			drawMarkers();
		} else {
			// 订单进度阶段（0去接乘客，1去送乘客，2到达目的地）
			if (p_status.equals("0")) {
				// 判断是运营车预约单还是实时单
				if (subscribeTime.equals("")) {
					// 实时单直接显示去接乘客
					setButtonStyle(1);
				} else {
					// 预约单显示确定预约按钮
					if (yy_status.equals("0")) {
						// Any yy_status other than "0" or "1" leaves the buttons as they were.
						setButtonStyle(2);
					} else if (yy_status.equals("1")) {
						// 预约单点击确定预约后显示去接乘客按钮
						setButtonStyle(1);
					}
				}
			} else if (p_status.equals("1")) {
				setButtonStyle(3);
			} else if (p_status.equals("2")) {
				// Progress "2" advances to style 4 only if the button currently carries the
				// style-3 label. When the screen opens directly at this stage, the button still
				// has its layout text, so the button group and emergency button are hidden
				// instead.
				if (alreadyButton.getText().toString().contains("\u4e58\u5ba2\u5df2\u9001\u8fbe\u76ee\u7684\u5730")) {
					setButtonStyle(4);
				} else {
					buttonGroup.setVisibility(View.GONE);
					emergencyButton.setVisibility(View.GONE);
				}
			}

			// 根据状态更新标题
			if (p_status.equals("0")) {
				// Comparing the title keeps repeated refreshes from redrawing the route. For
				// example, two refreshes in a row with p_status "0" call drawRoute(0) once, and
				// the first refresh with p_status "1" switches to drawRoute(1).
				if (!titleView.getText().toString().equals("\u53bb\u63a5\u4e58\u5ba2")) {
					titleView.setText("\u53bb\u63a5\u4e58\u5ba2");
					positionIcon.setVisibility(View.VISIBLE);
					cancelLayout.setVisibility(View.VISIBLE);
					cancelView.setVisibility(View.VISIBLE);
					helpLayout.setVisibility(View.GONE);
					helpView.setVisibility(View.GONE);
					drawRoute(0);
				}
			} else if (p_status.equals("1")) {
				if (!titleView.getText().toString().equals("\u53bb\u9001\u4e58\u5ba2")) {
					titleView.setText("\u53bb\u9001\u4e58\u5ba2");
					positionIcon.setVisibility(View.VISIBLE);
					cancelLayout.setVisibility(View.GONE);
					cancelView.setVisibility(View.GONE);
					helpLayout.setVisibility(View.VISIBLE);
					helpView.setVisibility(View.VISIBLE);
					drawRoute(1);
				}
			} else if (p_status.equals("2")) {
				// A statusText of "1" leaves the title unchanged. Markers replace the route, since
				// drawMarkers clears the map first.
				if (!order.getStatusText().equals("1"))
					titleView.setText(order.getStatusText());
				positionIcon.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.GONE);
				helpLayout.setVisibility(View.GONE);
				cancelView.setVisibility(View.GONE);
				helpView.setVisibility(View.GONE);
				drawMarkers();
			}

			// Only status "5" shows the cash row; any other non-cancelled status hides it.
			if (status.equals("5")) {
				cashLayout.setVisibility(View.VISIBLE);
			} else {
				cashLayout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 设置按钮形态
	 * 
	 * @param type
	 */
	public void setButtonStyle(int type) {
		// Types 1–4 set the exact labels that onClick matches. Type 1 shows the second button,
		// arriveButton. Type 2 uses the orange background and hides arriveButton. Types 3 and 4
		// show the emergency button. Any other value changes nothing.
		switch (type) {
		case 1:
			buttonGroup.setVisibility(View.VISIBLE);
			emergencyButton.setVisibility(View.GONE);
			alreadyButton.setBackgroundResource(R.drawable.btn_rectangle_theme);
			alreadyButton.setText("\u4e58\u5ba2\u5df2\u4e0a\u8f66");
			arriveButton.setVisibility(View.VISIBLE);
			break;
		case 2:
			buttonGroup.setVisibility(View.VISIBLE);
			emergencyButton.setVisibility(View.GONE);
			alreadyButton.setBackgroundResource(R.drawable.btn_bg_orange);
			alreadyButton.setText("\u786e\u5b9a\u9884\u7ea6");
			arriveButton.setVisibility(View.GONE);
			break;
		case 3:
			buttonGroup.setVisibility(View.VISIBLE);
			emergencyButton.setVisibility(View.VISIBLE);
			alreadyButton.setBackgroundResource(R.drawable.btn_rectangle_theme);
			alreadyButton.setText("\u4e58\u5ba2\u5df2\u9001\u8fbe\u76ee\u7684\u5730");
			arriveButton.setVisibility(View.GONE);
			break;
		case 4:
			buttonGroup.setVisibility(View.VISIBLE);
			emergencyButton.setVisibility(View.VISIBLE);
			alreadyButton.setBackgroundResource(R.drawable.btn_rectangle_theme);
			alreadyButton.setText("\u5b8c\u6210\u8ba2\u5355");
			arriveButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public Resources getResources() {// 重写getResources()方法
		// Resets the configuration to defaults on every call, which puts fontScale back to 1, so
		// the system font-size setting does not enlarge this screen's text.
		Resources res = super.getResources();
		Configuration config = new Configuration();// 新建一个configuration
		config.setToDefaults();// 重置为默认值
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onDestroy() {
		// 发送刷新订单列表广播
		Intent intent = new Intent("com.draratra.driver.orderlistrefresh");
		// Sent before teardown, so the order list refreshes whenever this screen closes.
		sendBroadcast(intent);
		PgyCrashManager.unregister();
		// The map is cleared and the route search destroyed before mapView.onDestroy releases the
		// map itself.
		baiduMap.clear();
		routeSearch.destroy();
		mapView.onDestroy();

		// Each receiver was registered exactly once in onCreate.
		unregisterReceiver(showMainReceiver);
		unregisterReceiver(cancelOrderReceiver);
		unregisterReceiver(locationReceiver);
		unregisterReceiver(orderRefreshReceiver);
		unregisterReceiver(timeTickReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// One intent serves every branch; REORDER_TO_FRONT brings an already running instance of
		// the target activity forward instead of stacking a new one.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The meter window is tested before the id switch. When it matches, the moreLayout hiding
		// at the end of this method does not run.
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
				if (moreLayout.getVisibility() == View.GONE) {
					moreLayout.setVisibility(View.VISIBLE);
				} else {
					moreLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_already:
				// Dispatch follows the label written by setButtonStyle. Style 2 confirms the
				// reservation, style 1 reports the passenger on board, style 3 opens
				// TaxiMeterActivity for a result, and style 4 closes the screen. Because contains
				// is used, a label that contained another label would match the earlier test.
				if (alreadyButton.getText().toString().contains("\u786e\u5b9a\u9884\u7ea6")) {
					orderService.confirmReservation(order.getId());
				} else if (alreadyButton.getText().toString().contains("\u4e58\u5ba2\u5df2\u4e0a\u8f66")) {
					orderService.passengerOnBoard(order.getId());
				} else if (alreadyButton.getText().toString()
						.contains("\u4e58\u5ba2\u5df2\u9001\u8fbe\u76ee\u7684\u5730")) {
					intent.setClass(this, TaxiMeterActivity.class);
					intent.putExtra("order", order);
					// A 1060 result for request 1059 makes onActivityResult call settleOrder.
					startActivityForResult(intent, 1059);
				} else if (alreadyButton.getText().toString().contains("\u5b8c\u6210\u8ba2\u5355")) {
					finish();
				}
				break;
			case R.id.ll_startposition:
				// hasLocation must run before startNavigation because it stores currentLatLng. The
				// early return also skips the moreLayout hiding at the end of onClick.
				if (!hasLocation()) {
					Toast.makeText(this, "\u6b63\u5728\u83b7\u53d6\u5b9a\u4f4d\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (BaiduNaviManager.isNaviInited()) {
					// The raw order coordinates are passed on; startNavigation does the COMMON
					// conversion. Double.valueOf throws on a non-numeric string.
					double lat = Double.valueOf(order.getStartLat());
					double lon = Double.valueOf(order.getStartLng());
					startNavigation(new LatLng(lat, lon));
				}
				break;
			case R.id.ll_endposition:
				if (!hasLocation()) {
					Toast.makeText(this, "\u6b63\u5728\u83b7\u53d6\u5b9a\u4f4d\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (BaiduNaviManager.isNaviInited()) {
					double lat = Double.valueOf(order.getEndLat());
					double lon = Double.valueOf(order.getEndLng());
					startNavigation(new LatLng(lat, lon));
				}
				break;
			case R.id.iv_position:
				// NavigationActivity's result picks the route: 1064 leads to in-app navigation and
				// 1065 to the external app, both handled in onActivityResult.
				intent.setClass(this, NavigationActivity.class);
				startActivityForResult(intent, 1063);
				break;
			case R.id.iv_contact:
				// Statuses "6", "0" and "-1" each block the contact screen with a toast and return
				// early.
				if (order.getStatus().equals("6")) {
					Toast.makeText(this, "\u8ba2\u5355\u5df2\u5b8c\u6210\uff0c\u5982\u9700\u8054\u7cfb\u4e58\u5ba2\u8bf7\u62e8\u6253\u5ba2\u670d\u70ed\u7ebf",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (order.getStatus().equals("0")) {
					Toast.makeText(this, "\u8ba2\u5355\u5df2\u53d6\u6d88\uff0c\u5982\u9700\u8054\u7cfb\u4e58\u5ba2\u8bf7\u62e8\u6253\u5ba2\u670d\u70ed\u7ebf",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (order.getStatus().equals("-1")) {
					Toast.makeText(this, "\u8ba2\u5355\u5df2\u53d6\u6d88\uff0c\u5982\u9700\u8054\u7cfb\u4e58\u5ba2\u8bf7\u62e8\u6253\u5ba2\u670d\u70ed\u7ebf",
							Toast.LENGTH_LONG).show();
					return;
				}
				intent.setClass(this, ContactActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				break;
			case R.id.ib_emergency_help:
				intent.setClass(this, HelpingActivity.class);
				intent.putExtra("or_id", order.getId());
				startActivity(intent);
				break;
			case R.id.ll_remark:
				// If the remark holds no "tel:", the dial intent is started without data.
				intent.setAction(Intent.ACTION_DIAL);
				if (order.getRemark().contains("tel:")) {
					String[] parts = order.getRemark().split("tel:", -1);
					intent.setData(Uri.parse("tel:" + parts[1]));
				}
				startActivity(intent);
				break;
			case R.id.ll_down:
				// Expanding shows the money row always, and shows the remark, reservation and
				// award rows only when their order fields are not "" or "0.00". Collapsing hides
				// all four rows unconditionally.
				if (!detailsExpanded) {
					detailsExpanded = true;
					downArrow
							.setBackgroundResource(R.drawable.iconfont_up_one);
					downText.setText("\u9690\u85cf\u66f4\u591a\u4fe1\u606f");
					moneyLayout.setVisibility(View.VISIBLE);
					if (!order.getRemark().equals(""))
						remarkLayout.setVisibility(View.VISIBLE);
					if (!order.getSubscribeTime().equals(""))
						reserveGroup.setVisibility(View.VISIBLE);
					if (!order.getHId().equals("0.00"))
						awardLayout.setVisibility(View.VISIBLE);
				} else {
					detailsExpanded = false;
					downArrow
							.setBackgroundResource(R.drawable.iconfont_down_one);
					downText.setText("\u67e5\u770b\u66f4\u591a\u4fe1\u606f");
					moneyLayout.setVisibility(View.GONE);
					remarkLayout.setVisibility(View.GONE);
					reserveGroup.setVisibility(View.GONE);
					awardLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.ll_cash:
				// A 1067 result for request 1066 makes onActivityResult call payOrder with "2",
				// the order id and the order money.
				intent.setClass(this, ChangeConfirmDialog.class);
				startActivityForResult(intent, 1066);
				break;
			case R.id.btn_arrive:
				orderService.arrivePickup(order.getId());
				break;
			case R.id.ll_cancel:
				intent.setClass(this, CancelOrderActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				break;
			case R.id.ll_complain:
				intent.setAction(Intent.ACTION_DIAL);
				// With no saved "police_phone" the dial data is just "tel:".
				intent.setData(Uri.parse("tel:"
						+ preferences.getString("police_phone", "")));
				startActivity(intent);
				break;
			case R.id.ll_help:
				intent.setClass(this, HelpingActivity.class);
				intent.putExtra("or_id", order.getId());
				startActivity(intent);
				break;
			default:
				break;
			}
			// Every click path that reaches this point, except the toggle itself, closes the more
			// menu.
			if (moreLayout.getVisibility() == View.VISIBLE
					&& v.getId() != R.id.tv_more) {
				moreLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches no view consumed reach here; returning false leaves the event unconsumed
		// after closing the menu.
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
		}
		return false;
	}

	/**
	 * 更新车辆位置
	 */
	public void updateCarMarker(boolean isMeter) {
		// 构建Marker图标
		BitmapDescriptor bitmp = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_car);
		// 构建MarkerOption，用于在地图上添加Marker
		LatLng sll = new LatLng(MainActivity.instance.latitude,
				MainActivity.instance.longitude);
		// The car position comes straight from MainActivity.instance without the COMMON conversion
		// applied to order coordinates. It has no null check, unlike drawRoute.
		OverlayOptions option = new MarkerOptions().position(sll).icon(bitmp);

		// The old marker is removed before the new one is added, so exactly one car icon remains.
		// setToTop then keeps it above the route overlay.
		if (carMarker != null)
			carMarker.remove();
		
		if (isMeter) {
			// With isMeter set, meterView floats 72 pixels above the car as an InfoWindow;
			// LocationReceiver always passes false.
			InfoWindow mInfoWindow = new InfoWindow(meterView, sll, -72);
			baiduMap.showInfoWindow(mInfoWindow);
		}
		
		carMarker = (Marker) baiduMap.addOverlay(option);
		carMarker.setToTop();

	}

	/**
	 * 判断是否有定位信息
	 * 
	 * @return
	 */
	public boolean hasLocation() {
		// Besides answering, this stores currentLatLng, which startNavigation reads as its start
		// point. Callers must call it and get true before startNavigation. No main screen, or a
		// zero in either coordinate, counts as no fix.
		boolean located = false;
		if (MainActivity.instance != null && MainActivity.instance.longitude != 0
				&& MainActivity.instance.latitude != 0) {
			currentLatLng = new LatLng(MainActivity.instance.latitude,
					MainActivity.instance.longitude);
			located = true;
		}
		return located;
	}

	public void settleOrder() {
		// Called from onActivityResult once the meter screen returns 1060 for request 1059.
		orderService.requestSettlement(order.getId());
	}

	/**
	 * 获取activity的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code is paired with its own result code, and any other pair is ignored.
		if (requestCode == 1059 && resultCode == 1060) {

			settleOrder();

		}
		if (requestCode == 1066 && resultCode == 1067) {
			orderService.payOrder("2", order.getId(), order.getMoney());
		}
		if (requestCode == 1063 && resultCode == 1064) {
			if (!hasLocation()) {
				Toast.makeText(this, "\u6b63\u5728\u83b7\u53d6\u5b9a\u4f4d\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_LONG)
						.show();
			} else {
				if (BaiduNaviManager.isNaviInited()) {
					// For a progress status other than "0" or "1", lat and lon stay 0 and (0, 0)
					// is passed to startNavigation.
					double lat = 0, lon = 0;
					if (order.getProgressStatus().equals("0")) {
						lat = Double.valueOf(order.getStartLat());
						lon = Double.valueOf(order.getStartLng());
					} else if (order.getProgressStatus().equals("1")) {
						lat = Double.valueOf(order.getEndLat());
						lon = Double.valueOf(order.getEndLng());
					}
					startNavigation(new LatLng(lat, lon));
				}
			}
		}
		if (requestCode == 1063 && resultCode == 1065) {
			// The external app is detected by package name. The raw string coordinates for pickup
			// or drop-off go to AppUtils.openAmapNavi, and any other progress status does nothing.
			if (AppUtils.isAppInstalled("com.autonavi.minimap")) {
				if (order.getProgressStatus().equals("0")) {
					AppUtils.openAmapNavi(this, getPackageName(), null,
							order.getStartLat(),
							order.getStartLng(), "0", "2");
				} else if (order.getProgressStatus().equals("1")) {
					AppUtils.openAmapNavi(this, getPackageName(), null,
							order.getEndLat(),
							order.getEndLng(), "0", "2");
				}
			} else {
				Toast.makeText(this, "\u60a8\u7684\u624b\u673a\u4e2d\u672a\u53d1\u73b0\u9ad8\u5fb7\u5730\u56fe", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * 驾车路线回调
	 */
	OnGetRoutePlanResultListener routePlanListener = new OnGetRoutePlanResultListener() {

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult arg0) {
		}

		@Override
		public void onGetMassTransitRouteResult(
				MassTransitRouteResult massTransitRouteResult) {
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(TaxiInfoActivity.this, "\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR
					&& result.error == SearchResult.ERRORNO.NO_ERROR) {
				final DrivingRouteOverlay overlay = new DrivingRouteOverlay(baiduMap);
				baiduMap.setOnMarkerClickListener(overlay);
				// Only the first route line, index 0, is drawn; the map is not cleared here
				// because drawRoute cleared it before searching.
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Re-fits the camera to the route 2 seconds after the first fit.
						overlay.zoomToSpan();
					}
				}, 2000);
				baiduMap.removeMarkerClickListener(overlay);

			}
		}

		@Override
		public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
		}

		@Override
		public void onGetBikingRouteResult(BikingRouteResult arg0) {
		}

	};

	/**
	 * 广播接收器，更新车辆位置
	 * 
	 */
	class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The car marker moves for any status except "0" while progress is "0" or "1"; other
			// progress values leave it in place.
			if (!order.getStatus().equals("0")) {
				if (order.getProgressStatus().equals("0")) {
					updateCarMarker(false);
				} else if (order.getProgressStatus().equals("1")) {
					updateCarMarker(false);
				}
			}

		}
	}

	/**
	 * 广播接收器
	 * 
	 */
	class OrderRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-fetches this order whenever the info broadcast arrives, whatever its extras.
			orderService.getOrderInfo(order.getId());
		}
	}

	/**
	 * 广播接收器
	 * 
	 */
	class CancelOrderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes only when the broadcast's "id" extra equals this order's id; cancellations of
			// other orders are ignored.
			if (order != null && order.getId().equals(intent.getStringExtra("id"))) {
				finish();
			}
		}
	}

	/**
	 * 广播接收器
	 * 
	 */
	class ShowMainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type 1 closes this screen; a missing extra reads as 0 and is ignored.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				finish();
			}
		}
	}

	/**
	 * 指定行车路线图层
	 */
	private class DrivingRouteOverlay extends RouteOverlay {

		/**
		 * The icons are chosen from toPassenger, which drawRoute sets before issuing the search
		 * that this overlay later draws.
		 */
		public DrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public int getLineColor() {
			return Color.rgb(18, 183, 246);
		}

		@Override
		public BitmapDescriptor getStartIcon() {
			return toPassenger ? BitmapDescriptorFactory
					.fromResource(R.drawable.iconfont_s) : BitmapDescriptorFactory
					.fromResource(R.drawable.iconfont_s);
		}

		@Override
		public BitmapDescriptor getEndIcon() {
			// When heading to the passenger, the route ends with the passenger icon; otherwise it
			// ends with the same end icon drawMarkers uses.
			return toPassenger ? BitmapDescriptorFactory
					.fromResource(R.drawable.iconfont_passenger) : BitmapDescriptorFactory
					.fromResource(R.drawable.iconfont_e);
		}
	}

	/**
	 * 绘制路线
	 * 
	 * @param type
	 *            0去接乘客，1去送乘客
	 */
	private void drawRoute(int type) {
		// Clears the map before planning. The start is the unconverted MainActivity position, and
		// the end is the pickup (type 0) or drop-off (type 1), converted from COMMON. The result
		// arrives asynchronously in routePlanListener.
		baiduMap.clear();
		if (MainActivity.instance == null) {
			return; // no position to plan from
		}
		LatLng sll = new LatLng(MainActivity.instance.latitude,
				MainActivity.instance.longitude);
		LatLng ell = null;
		if (type == 0) {
			// Set before the search starts, so the overlay built from this search's result picks
			// the matching end icon.
			toPassenger = true;
			ell = new LatLng(Double.parseDouble(order.getStartLat()),
					Double.parseDouble(order.getStartLng()));
		} else if (type == 1) {
			toPassenger = false;
			ell = new LatLng(Double.parseDouble(order.getEndLat()),
					Double.parseDouble(order.getEndLng()));
		}
		ell = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
				.coord(ell).convert();
		// 构造检索对象
		PlanNode sNode = PlanNode.withLocation(sll);
		PlanNode eNode = PlanNode.withLocation(ell);
		routeSearch.drivingSearch((new DrivingRoutePlanOption()).from(sNode).to(
				eNode));
	}

	/**
	 * 确保相关文件路径可用
	 * 
	 * @return
	 */
	private boolean prepareStorageDir() {
		// Returns false when external storage is not mounted, which stops onStart from
		// initializing navigation.
		boolean prepared = false;
		storagePath = getExternalStoragePath();
		if (storagePath != null) {
			// This folder name must match the one passed to BaiduNaviManager.init in
			// initBaiduNavi.
			File f = new File(storagePath, "QuJianPinCheDriver");
			if (!f.exists()) {
				try {
					f.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
					return prepared;
				}
			}
			prepared = true;
		}

		return prepared;
	}

	public void updateAppointmentHint() {
		// The hint shows only for a reservation with status "3" and progress "0", and it is
		// recomputed every minute by timeTickReceiver.
		if (order.getSubscribeTime().equals("")) {
			hintView.setVisibility(View.GONE);
		} else {
			if (order.getStatus().equals("3") && order.getProgressStatus().equals("0")) {
				hintView.setVisibility(View.VISIBLE);
				// The reservation time must parse in this exact pattern. On a ParseException the
				// hint stays visible with its previous text.
				SimpleDateFormat sf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date yytime;
				try {
					yytime = sf.parse(order.getSubscribeTime());
					Date nowtime = new Date(System.currentTimeMillis());
					if (nowtime.before(yytime)) {
						long time1 = yytime.getTime() - nowtime.getTime();
						// Minutes are rounded up by adding 1. For 30 min 30 s, time1 is 1,830,000
						// ms, giving 30 + 1 = 31 minutes. For exactly 59 minutes, 59 + 1 = 60
						// fails the "< 60" test, so the hours branch shows 1 hour 0 minutes.
						if (time1 / 1000 / 60 + 1 < 60
								&& time1 / 1000 / 60 + 1 > 0) {
							hintView.setText("\u8ddd\u9884\u7ea6\u65f6\u95f4\u8fd8\u6709\uff1a"
									+ (time1 / 1000 / 60 + 1) + "\u5206\u949f");
						} else {
							// For 2 h 5 min, time1 is 7,500,000 ms, giving 125 + 1 = 126 minutes,
							// which shows as 2 hours and 6 minutes.
							long hours = (time1 / 1000 / 60 + 1) / 60;
							long minutes = time1 / 1000 / 60 + 1 - 60 * hours;
							hintView.setText("\u8ddd\u9884\u7ea6\u65f6\u95f4\u8fd8\u6709\uff1a" + hours + "\u5c0f\u65f6"
									+ minutes + "\u5206\u949f");
						}
					} else {
						hintView.setText("\u9884\u7ea6\u65f6\u95f4\u5df2\u8fc7");
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				hintView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 时间刷新广播
	 */
	private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_TIME_TICK arrives once a minute while registered, from onCreate until
			// onDestroy.
			updateAppointmentHint();
		}
	};

	/**
	 * 初始化百度导航SDK
	 */
	private void initBaiduNavi() {
		// Uses the storagePath set by prepareStorageDir in onStart. Navigation options are applied
		// only on initSuccess; the start, failure and auth callbacks do nothing.
		BaiduNaviManager.getInstance().init(this, storagePath,
				"QuJianPinCheDriver", new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}

					@Override
					public void initSuccess() {
						setNaviOptions();
					}

					@Override
					public void initStart() {

					}

					@Override
					public void initFailed() {

					}
				}, null, handler, null);
	}

	/**
	 * 获取外部存储位置
	 * 
	 * @return
	 */
	private String getExternalStoragePath() {
		// Returns null rather than a path when storage is not mounted; prepareStorageDir treats
		// that as not prepared.
		return Environment.getExternalStorageState()
				.equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment
				.getExternalStorageDirectory().toString() : null;
	}

	/**
	 * 跳转到导航
	 * 
	 */
	private void startNavigation(LatLng destination) {
		// Requires currentLatLng from a prior successful hasLocation. The dialog is shown first
		// and cancelled either by the too-close check or by a NaviRoutePlanListener callback.
		progressDialog = AppUtils.createLoadingDialog(this, "\u5bfc\u822a\u52a0\u8f7d\u4e2d...");
		progressDialog.show();
		PlanNode stNode = PlanNode.withLocation(currentLatLng);
		// Only the destination is converted from COMMON; currentLatLng is used as it is.
		LatLng endLatLng = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
				.coord(destination).convert();
		PlanNode enNode = PlanNode.withLocation(endLatLng);
		double distance = DistanceUtil.getDistance(currentLatLng, endLatLng);
		// The distance is rounded half-up to two decimals before comparing with 50 metres. For
		// example, 49.996 rounds to 50.00 and navigation starts, while 49.994 rounds to 49.99 and
		// stops here.
		if ((new BigDecimal(distance)).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue() < 50) {
			Toast.makeText(this, "\u8ddd\u79bb\u76ee\u7684\u5730\u8fc7\u8fd1\uff0c\u65e0\u9700\u5bfc\u822a", Toast.LENGTH_LONG).show();
			progressDialog.cancel();
		} else {
			// 起点终点坐标
			BNRoutePlanNode sNode = new BNRoutePlanNode(stNode.getLocation().longitude,
					stNode.getLocation().latitude, "", null, 3);
			BNRoutePlanNode eNode = new BNRoutePlanNode(enNode.getLocation().longitude,
					enNode.getLocation().latitude, "", null, 3);
			if (stNode != null && enNode != null) {
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				list.add(sNode);
				list.add(eNode);
				BaiduNaviManager.getInstance().launchNavigator(this, // 上下文
						list,// 经纬度
						1,
						true,
						new NaviRoutePlanListener(sNode));
			}
		}
	}

	/**
	 * 算路成功后开始导航
	 * 
	 */
	public class NaviRoutePlanListener implements
			BaiduNaviManager.RoutePlanListener {
		/**
		 * Keeps the start node so it can be passed to StartGuideActivity as the "routePlanNode"
		 * extra.
		 */
		private BNRoutePlanNode routeNode = null;

		public NaviRoutePlanListener(BNRoutePlanNode node) {
			routeNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Log.e("-------------", "-------------\u7b97\u8def\u6210\u529f");
			Intent intent = new Intent(TaxiInfoActivity.this,
					StartGuideActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("routePlanNode", routeNode);
			startActivity(intent);
			// Cancelled only after StartGuideActivity has been started, so the loading dialog
			// covers the whole route-planning wait.
			progressDialog.cancel();
		}

		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(TaxiInfoActivity.this, "\u7b97\u8def\u5931\u8d25", Toast.LENGTH_SHORT).show();
			progressDialog.cancel();
		}
	}

	/**
	 * 设置百度导航的属性
	 */
	private void setNaviOptions() {
		// 设置昼夜模式
		BNaviSettingManager.setDayNightMode(1);
		// 设置路况条是否显示
		BNaviSettingManager.setShowTotalRoadConditionBar(1);
		// 设置语音播报模式
		BNaviSettingManager.setVoiceMode(0);
		// 设置省电模式
		BNaviSettingManager.setPowerSaveMode(1);
		// 设置实时路况
		BNaviSettingManager.setRealRoadCondition(1);

		// Navigation init can finish while the dialog is up; this dismisses it if it is showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

}
