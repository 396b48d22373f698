/*
 * Shows one carpool order to the driver on a map screen and moves it through its trip stages.
 * onCreate reads the Order from the launching intent, binds the views, tells DriverApi the trip
 * has started and registers four broadcast receivers, which onDestroy unregisters. showOrderDetail
 * maps the order's status, p_status and yy_status strings onto the title, the visible menu rows
 * and the text of the main button; onClick then uses that text to choose which DriverApi call or
 * screen follows. The map shows either a driving route from the driver's position, read from
 * MainActivity.instance, or the order's two endpoints. The navigator is set up in onStart and
 * launched from onActivityResult.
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
 * Implements View.OnClickListener so a single onClick serves every registered view, including the
 * separately inflated meter view, and dispatches by view id.
 */
public class CarPoolingInfoActivity extends Activity implements
		View.OnClickListener {
	/**
	 * The allMoney, start, distance and time text fields live inside meterView, not in the
	 * activity layout, so they only show when that view is used as an info window.
	 */
	private TextView startPlaceText, endPlaceText, peopleText, moneyText,
			remarkText, timeText, hintText, moreText, awardText,
			payStatusText, downText, allMoney1Text, allMoney2Text,
			startDistanceText, startMoneyText, distanceText, distanceMoneyText,
			allTimeText, timeMoneyText, titleText;
	private Button alreadyButton, arriveButton;
	private ImageButton emergencyButton;
	private ImageView backButton, contactButton, downArrow, positionIcon;
	private LinearLayout buttonGroup, yyGroup, moneyLayout, peopleLayout,
			remarkLayout, downPanel, cancelLayout, complainLayout, helpLayout,
			awardLayout, cashLayout;
	private FrameLayout moreLayout;
	/**
	 * The one car overlay on the map; showCarMarker removes the previous marker before adding a
	 * new one, so at most one car icon is drawn by that method.
	 */
	private Marker carMarker;
	/**
	 * Created by startNavigation and cancelled by the route-plan listener or setNaviSettings;
	 * stays null until the first navigation attempt.
	 */
	public Dialog loadingDialog;
	private View cancelDivider, helpDivider, meterView;
	/**
	 * Read from the intent extra "order" in onCreate and used by nearly every handler, so it must
	 * be present when the activity starts.
	 */
	public Order order;
	private CancelOrderReceiver cancelOrderReceiver;
	private LocationReceiver locationReceiver;
	private ShowMainReceiver showMainReceiver;
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Filled by createAppDir in onStart; null when external storage is not mounted, in which case
	 * navigator init is skipped.
	 */
	private String storagePath = null;
	/**
	 * Only set by hasDriverLocation, so startNavigation depends on that check having succeeded
	 * first.
	 */
	private LatLng driverLatLng;
	private DriverApi orderApi;
	private SharedPreferences preferences;
	/**
	 * Set by drawRoute before the asynchronous driving search and read by DrivingRouteOverlay when
	 * the result arrives, so the end icon matches the leg that was last requested.
	 */
	boolean toPickup = true;
	/**
	 * Created in bindViews and destroyed in onDestroy; its results arrive in routePlanListener.
	 */
	RoutePlanSearch routePlanSearch = null;
	/**
	 * Tracks whether the extra detail rows are open; toggled by clicks on the down panel.
	 */
	private boolean detailsExpanded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		// The order must be read before bindViews, because bindViews calls showOrderDetail, which
		// dereferences it throughout.
		order = (Order) getIntent().getSerializableExtra("order");
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		// bindViews also sets the initial camera and may start a route search, so the views and
		// the search object exist before the receivers below can fire.
		bindViews();

		orderApi = new DriverApi(this);

		// Reports the trip start for this order id every time the activity is created.
		orderApi.startTrip(order.getId());
		TApplication.getInstance().addActivity(this);

		showMainReceiver = new ShowMainReceiver();
		IntentFilter showMainIntentFilter = new IntentFilter(
				"com.draratra.driver.showmain");
		registerReceiver(showMainReceiver, showMainIntentFilter);

		PgyCrashManager.register(this);

		cancelOrderReceiver = new CancelOrderReceiver();
		IntentFilter cancelOrderIntentFilter = new IntentFilter(
				"com.draratra.driver.cancelorder");
		registerReceiver(cancelOrderReceiver, cancelOrderIntentFilter);

		locationReceiver = new LocationReceiver();
		IntentFilter locationIntentFilter = new IntentFilter(
				"com.draratra.driver.location");
		registerReceiver(locationReceiver, locationIntentFilter);
		
		// ACTION_TIME_TICK is delivered once a minute and can only be received through a receiver
		// registered in code, which is why it is registered here and refreshes the reservation
		// hint.
		registerReceiver(timeTickReceiver, new IntentFilter(
				Intent.ACTION_TIME_TICK));
	}

	@Override
	protected void onResume() {
		// Sets the shared foreground flag on MainActivity; nothing in this class resets it.
		MainActivity.isForeground = true;
		MobclickAgent.onResume(this);
		super.onResume();
		// MapView needs the activity's onResume, onPause and onDestroy forwarded to it, as done in
		// those three methods.
		mapView.onResume();

	}

	@Override
	protected void onStart() {
		// createAppDir fills storagePath before initNavi hands it to the navigator. Because
		// onStart runs each time the screen becomes visible, init is requested again on every
		// start while storage is mounted.
		if (createAppDir()) {
			initNavi();
		}
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mapView.onPause();
	}

	/**
	 * 初始化控件
	 */
	private void bindViews() {
		// The meter view is not part of the content view; its clicks reach onClick and are
		// recognised by comparing ids before the switch.
		meterView = View.inflate(this, R.layout.item_meter, null);
		meterView.setOnClickListener(this);
		allMoney1Text = (TextView) meterView.findViewById(R.id.tv_all_money1);
		allMoney2Text = (TextView) meterView.findViewById(R.id.tv_all_money2);
		startDistanceText = (TextView) meterView
				.findViewById(R.id.tv_start_distance);
		startMoneyText = (TextView) meterView.findViewById(R.id.tv_start_money);
		distanceText = (TextView) meterView.findViewById(R.id.tv_distance);
		distanceMoneyText = (TextView) meterView
				.findViewById(R.id.tv_distance_money);
		allTimeText = (TextView) meterView.findViewById(R.id.tv_all_time);
		timeMoneyText = (TextView) meterView.findViewById(R.id.tv_time_money);

		alreadyButton = (Button) findViewById(R.id.btn_already);
		emergencyButton = (ImageButton) findViewById(R.id.ib_emergency_help);
		backButton = (ImageView) findViewById(R.id.iv_back);
		startPlaceText = (TextView) findViewById(R.id.tv_start_place);
		titleText = (TextView) findViewById(R.id.tv_title);
		endPlaceText = (TextView) findViewById(R.id.tv_end_place);
		peopleText = (TextView) findViewById(R.id.tv_people);
		moreText = (TextView) findViewById(R.id.tv_more);
		moneyText = (TextView) findViewById(R.id.tv_money);
		awardText = (TextView) findViewById(R.id.tv_award);
		awardLayout = (LinearLayout) findViewById(R.id.ll_award);
		cashLayout = (LinearLayout) findViewById(R.id.ll_cash);
		remarkText = (TextView) findViewById(R.id.tv_remark);
		timeText = (TextView) findViewById(R.id.tv_time);
		hintText = (TextView) findViewById(R.id.tv_hint);
		arriveButton = (Button) findViewById(R.id.btn_arrive);
		contactButton = (ImageView) findViewById(R.id.iv_contact);
		payStatusText = (TextView) findViewById(R.id.tv_payStatus);

		downText = (TextView) findViewById(R.id.tv_down);
		buttonGroup = (LinearLayout) findViewById(R.id.ll_btn_group);
		yyGroup = (LinearLayout) findViewById(R.id.ll_yy_group);
		moneyLayout = (LinearLayout) findViewById(R.id.ll_money);
		peopleLayout = (LinearLayout) findViewById(R.id.ll_people);
		remarkLayout = (LinearLayout) findViewById(R.id.ll_remark);
		downPanel = (LinearLayout) findViewById(R.id.ll_down);
		downArrow = (ImageView) findViewById(R.id.iv_down);
		moreLayout = (FrameLayout) findViewById(R.id.rl_more);
		positionIcon = (ImageView) findViewById(R.id.iv_position);

		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		complainLayout = (LinearLayout) findViewById(R.id.ll_complain);
		helpLayout = (LinearLayout) findViewById(R.id.ll_help);

		cancelDivider = findViewById(R.id.view_cancel);
		helpDivider = findViewById(R.id.view_help);

		mapView = (MapView) findViewById(R.id.mapview);
		baiduMap = mapView.getMap();

		// The listener is attached before showOrderDetail runs below, because that call may
		// already start a driving search through drawRoute.
		routePlanSearch = RoutePlanSearch.newInstance();
		routePlanSearch.setOnGetRoutePlanResultListener(routePlanListener);

		mapView.showZoomControls(false);

		// Centres the map on the driver's last position from MainActivity; both coordinates may
		// still be 0.0, which hasDriverLocation treats as no fix.
		LatLng ll = new LatLng(MainActivity.instance.latitude,
				MainActivity.instance.longitude);
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().target(ll).build());
		baiduMap.setMapStatus(mMapStatusUpdate);

		// The first render passes empty time fields and "0.00" as h_id, so the award text starts
		// as "0.00元".
		showOrderDetail(order.getStartPlace(), order.getEndPlace(),
				order.getPhone(), order.getPeople(), order.getStatus(),
				order.getMoney(), order.getPayStatus(), order.getRemark(),
				order.getSubscribeTime(), order.getPStatus(),
				order.getYyStatus(), order.getCharteredBus(), "", "", "",
				order.getOthers(), "0.00");

		alreadyButton.setOnClickListener(this);
		emergencyButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
		downPanel.setOnClickListener(this);
		positionIcon.setOnClickListener(this);
		moreText.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		arriveButton.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		cashLayout.setOnClickListener(this);
		complainLayout.setOnClickListener(this);
	}

	/**
	 * 触摸界面时收起更多菜单
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumed close the more menu; returning false leaves the
		// event unconsumed.
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
		}
		return false;
	}

	/**
	 * 在地图标记订单的起点和终点
	 */
	public void showEndpoints() {
		// Clearing removes everything drawn so far, including any route or car marker, before both
		// endpoint markers are added.
		baiduMap.clear();
		BitmapDescriptor bitmp1 = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_s);
		// The order's coordinates are strings, so a non-numeric value throws NumberFormatException
		// here.
		LatLng sll = new LatLng(Double.parseDouble(order.getStartLat()),
				Double.parseDouble(order.getStartLon()));

		// Converts from the COMMON coordinate type into the map's own coordinates so the marker
		// lines up with the base map; the end point below is converted the same way.
		sll = new CoordinateConverter()
				.from(CoordinateConverter.CoordType.COMMON).coord(sll)
				.convert();

		OverlayOptions option1 = new MarkerOptions().position(sll).icon(bitmp1);
		baiduMap.addOverlay(option1);

		BitmapDescriptor bitmp2 = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_e);
		LatLng ell = new LatLng(Double.parseDouble(order.getEndLat()),
				Double.parseDouble(order.getEndLon()));

		ell = new CoordinateConverter()
				.from(CoordinateConverter.CoordType.COMMON).coord(ell)
				.convert();
		OverlayOptions option2 = new MarkerOptions().position(ell).icon(bitmp2);
		baiduMap.addOverlay(option2);

		// The camera centres on the converted start point at zoom 14; the end marker may lie
		// outside the view.
		MapStatus mMapStatus = new MapStatus.Builder().target(sll).zoom(14f)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);

		if (baiduMap != null && mMapStatusUpdate != null) {
			baiduMap.setMapStatus(mMapStatusUpdate);
		}
	}

	/**
	 * 显示订单信息和按钮样式
	 * 
	 * @param start_place起点
	 * @param end_place终点
	 * @param phone乘客电话
	 * @param people人数
	 * @param status订单状态
	 * @param money金额
	 * @param payStatus支付状态
	 * @param remark备注
	 * @param subscribeTime预约时间
	 * @param p_status乘客状态
	 * @param yy_status预约状态
	 * @param chartered_bus是否包车
	 * @param time时间
	 * @param stime开始时间
	 * @param etime结束时间
	 * @param others其他
	 * @param h_id奖励金额
	 */
	public void showOrderDetail(String start_place, String end_place,
			String phone, String people, String status, String money,
			String payStatus, String remark, String subscribeTime,
			String p_status, String yy_status, String chartered_bus,
			String time, String stime, String etime, String others, String h_id) {

		// Fills the detail texts, then picks the button style from p_status, and finally the
		// title, menu rows and map content from status and p_status. Every string parameter has
		// equals or contains called on it, so none may be null.
		startPlaceText.setText(start_place);
		endPlaceText.setText(end_place);

		// Only the exact value "1" marks a chartered trip and appends the chartered tag after the
		// head count.
		if (chartered_bus.equals("1")) {
			peopleText.setText(people + "人(包车)");
		} else {
			peopleText.setText(people + "人");
		}

		moneyText.setText(money + "元");
		awardText.setText(h_id + "元");
		payStatusText.setText(payStatus);
		// updateTimeHint reads its values from the order field, not from the subscribeTime
		// parameter.
		updateTimeHint();
		// A remark with an embedded "tel:" shows the number in parentheses. For example,
		// "请快点tel:123" is shown as "请快点(123)". The remark row then becomes clickable so it can
		// dial that number; with none after "tel:" the brackets stay empty.
		if (remark.contains("tel:")) {
			String[] parts = remark.split("tel:", -1);
			remarkText.setText(parts[0] + "(" + parts[1] + ")");
			remarkLayout.setOnClickListener(this);
		} else {
			remarkText.setText(remark);
		}

		timeText.setText(subscribeTime);

		// Example: p_status "0" with an empty subscribeTime gives style 1 (passenger boarded plus
		// the arrive button). A non-empty subscribeTime with yy_status "0" gives style 2 (confirm
		// reservation) and with "1" gives style 1. Any other yy_status leaves the buttons as they
		// were.
		if (p_status.equals("0")) {
			if (subscribeTime.equals("")) {
				setButtonStyle(1);
			} else {
				if (yy_status.equals("0")) {
					setButtonStyle(2);
				} else if (yy_status.equals("1")) {
					setButtonStyle(1);
				}
			}

		} else if (p_status.equals("1")) {
			setButtonStyle(3);
		} else if (p_status.equals("2")) {
			// Style 4 follows only if the button currently reads the delivered text, that is, the
			// screen was in style 3 before; a screen first shown with p_status "2" hides all
			// action buttons instead.
			if (alreadyButton.getText().toString().contains("乘客已送达目的地")) {
				setButtonStyle(4);
			} else {
				buttonGroup.setVisibility(View.GONE);
				emergencyButton.setVisibility(View.GONE);
			}
		}

		// A status of "0" or "-1" hides every action row and the button group whatever p_status
		// chose above, and the map shows only the endpoints.
		if (status.equals("0") || status.equals("-1")) {
			titleText.setText("区间拼车");
			positionIcon.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.GONE);
			helpLayout.setVisibility(View.GONE);
			cancelDivider.setVisibility(View.GONE);
			helpDivider.setVisibility(View.GONE);
			buttonGroup.setVisibility(View.GONE);
			showEndpoints();
		} else {
			if (p_status.equals("0")) {
				// Comparing the title acts as a guard: visibility changes and drawRoute run only
				// when the leg changes, so repeated calls with the same p_status do not request
				// the route again.
				if (!titleText.getText().toString().equals("去接乘客")) {
					titleText.setText("去接乘客");
					positionIcon.setVisibility(View.VISIBLE);
					cancelLayout.setVisibility(View.VISIBLE);
					cancelDivider.setVisibility(View.VISIBLE);
					helpLayout.setVisibility(View.GONE);
					helpDivider.setVisibility(View.GONE);
					drawRoute(0);
				}

			} else if (p_status.equals("1")) {
				if (!titleText.getText().toString().equals("去送乘客")) {
					titleText.setText("去送乘客");
					positionIcon.setVisibility(View.VISIBLE);
					cancelLayout.setVisibility(View.GONE);
					cancelDivider.setVisibility(View.GONE);
					helpLayout.setVisibility(View.VISIBLE);
					helpDivider.setVisibility(View.VISIBLE);
					drawRoute(1);
				}

			} else if (p_status.equals("2")) {
				titleText.setText("区间拼车");
				positionIcon.setVisibility(View.GONE);
				cancelLayout.setVisibility(View.GONE);
				helpLayout.setVisibility(View.GONE);
				cancelDivider.setVisibility(View.GONE);
				helpDivider.setVisibility(View.GONE);
				showEndpoints();
			}
			// The cash row appears only for status "5" and only outside the "0" and "-1" branch.
			if (status.equals("5")) {
				cashLayout.setVisibility(View.VISIBLE);
			} else {
				cashLayout.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 设置按钮样式
	 * 
	 * @param style
	 */
	public void setButtonStyle(int style) {
		// The text set on alreadyButton here is what onClick matches on to choose an action, so a
		// changed text has to be changed in onClick as well. Values other than 1 to 4 leave every
		// view unchanged.
		switch (style) {
		case 1:
			buttonGroup.setVisibility(View.VISIBLE);
			emergencyButton.setVisibility(View.GONE);
			alreadyButton.setBackgroundResource(R.drawable.btn_rectangle_theme);
			alreadyButton.setText("乘客已上车");
			arriveButton.setVisibility(View.VISIBLE);
			break;
		case 2:
			buttonGroup.setVisibility(View.VISIBLE);
			emergencyButton.setVisibility(View.GONE);
			alreadyButton.setBackgroundResource(R.drawable.btn_bg_orange);
			alreadyButton.setText("确定预约");
			arriveButton.setVisibility(View.GONE);
			break;
		case 3:
			buttonGroup.setVisibility(View.VISIBLE);
			emergencyButton.setVisibility(View.VISIBLE);
			alreadyButton.setBackgroundResource(R.drawable.btn_rectangle_theme);
			alreadyButton.setText("乘客已送达目的地");
			arriveButton.setVisibility(View.GONE);
			break;
		case 4:
			buttonGroup.setVisibility(View.VISIBLE);
			emergencyButton.setVisibility(View.VISIBLE);
			alreadyButton.setBackgroundResource(R.drawable.btn_rectangle_theme);
			alreadyButton.setText("完成订单");
			arriveButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * 禁止系统修改字体大小
	 */
	@Override
	public Resources getResources() {
		// Runs on every getResources call, applying a freshly defaulted Configuration to the
		// activity's Resources before returning them.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	// 销毁当前Activity
	@Override
	protected void onDestroy() {
		// The refresh broadcast is sent on every destroy, whether the order finished, was
		// cancelled or the driver simply left.
		Intent intent = new Intent("com.draratra.driver.orderlistrefresh");
		sendBroadcast(intent);
		PgyCrashManager.unregister();
		baiduMap.clear();
		routePlanSearch.destroy();
		mapView.onDestroy();

		// All four receivers are registered unconditionally in onCreate, so each can be
		// unregistered here without raising IllegalArgumentException.
		unregisterReceiver(showMainReceiver);
		unregisterReceiver(cancelOrderReceiver);
		unregisterReceiver(locationReceiver);
		unregisterReceiver(timeTickReceiver);
		super.onDestroy();
	}

	/**
	 * 按钮单击事件
	 */

	@Override
	public void onClick(View v) {
		// One intent serves every branch; REORDER_TO_FRONT brings an existing instance of the
		// target activity forward instead of stacking a new one.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (v.getId() == meterView.getId()) {
			intent.setClass(this, MeterInfoActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
		} else {
			switch (v.getId()) {
			case R.id.iv_back:
				this.finish();
				break;
			case R.id.tv_more:
				if (moreLayout.getVisibility() == View.GONE) {
					moreLayout.setVisibility(View.VISIBLE);
				} else {
					moreLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_already:
				// The button text is the state: confirm reservation calls finishPoolOrder,
				// passenger boarded calls catchPassenger, delivered opens a dialog for a result,
				// and finish order closes the screen.
				if (alreadyButton.getText().toString().contains("确定预约")) {
					orderApi.finishPoolOrder(order.getId());
				} else if (alreadyButton.getText().toString()
						.contains("乘客已上车")) {
					orderApi.catchPassenger(order.getId());
				} else if (alreadyButton.getText().toString()
						.contains("乘客已送达目的地")) {
					intent.setClass(this, TransparencyDialog.class);
					intent.putExtra("type", 0);
					intent.putExtra("other", order.getOthers());
					// The dialog's result code decides what follows in onActivityResult: 1055
					// finishes the order, 1056 requests the section money.
					startActivityForResult(intent, 1054);
				} else if (alreadyButton.getText().toString().contains("完成订单")) {
					finish();
				}
				break;
			case R.id.iv_position:
				intent.setClass(this, NavigationActivity.class);
				// The chooser's result code picks the navigator in onActivityResult: 1064 for the
				// built-in navigator, 1065 for the external map app.
				startActivityForResult(intent, 1063);
				break;
			case R.id.iv_contact:
				// Contact is refused with a toast for status "6", "0" and "-1"; any other status
				// opens the contact screen with the order.
				if (order.getStatus().equals("6")) {
					Toast.makeText(this, "订单已完成，如需联系乘客请拨打客服热线",
							Toast.LENGTH_LONG).show();
					return;
				} else if (order.getStatus().equals("0")) {
					Toast.makeText(this, "订单已取消，如需联系乘客请拨打客服热线",
							Toast.LENGTH_LONG).show();
					return;
				} else if (order.getStatus().equals("-1")) {
					Toast.makeText(this, "订单已取消，如需联系乘客请拨打客服热线",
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
				intent.setAction(Intent.ACTION_DIAL);
				// The remark row only gets a click listener when showOrderDetail found "tel:" in
				// it; without that marker the dial intent would open with no number.
				if (order.getRemark().contains("tel:")) {
					String[] parts = order.getRemark().split("tel:", -1);
					intent.setData(Uri.parse("tel:" + parts[1]));
				}
				startActivity(intent);
				break;
			case R.id.ll_down:

				// Expanding always shows money and people, and shows remark, reservation and award
				// rows only when the remark is non-empty, the subscribe time is non-empty and h_id
				// is not "0.00". Collapsing hides all five.
				if (!detailsExpanded) {
					detailsExpanded = true;
					downArrow
							.setBackgroundResource(R.drawable.iconfont_up_one);
					downText.setText("隐藏更多信息");
					moneyLayout.setVisibility(View.VISIBLE);
					peopleLayout.setVisibility(View.VISIBLE);
					if (!order.getRemark().equals("")) {
						remarkLayout.setVisibility(View.VISIBLE);
					}
					if (!order.getSubscribeTime().equals("")) {
						yyGroup.setVisibility(View.VISIBLE);
					}
					if (!order.getHId().equals("0.00")) {
						awardLayout.setVisibility(View.VISIBLE);
					}

				} else {
					detailsExpanded = false;
					downArrow.setBackgroundResource(R.drawable.iconfont_down_one);
					downText.setText("查看更多信息");
					moneyLayout.setVisibility(View.GONE);
					peopleLayout.setVisibility(View.GONE);
					remarkLayout.setVisibility(View.GONE);
					yyGroup.setVisibility(View.GONE);
					awardLayout.setVisibility(View.GONE);

				}

				break;
			case R.id.ll_cash:
				intent.setClass(this, ChangeConfirmDialog.class);
				// A result of 1067 from this dialog triggers requestSectionMoney.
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
				intent.setAction(Intent.ACTION_DIAL);
				// The number comes from the "user" preferences; when "police_phone" is absent the
				// dialer opens with "tel:" and no digits.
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

			// Any click in this branch except the more toggle closes the more menu, including
			// clicks on the menu's own rows; clicks on the meter view skip this step.
			if (moreLayout.getVisibility() == View.VISIBLE
					&& v.getId() != R.id.tv_more) {
				moreLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 地图标注车辆位置
	 * 
	 * @param isMeter是否显示计价
	 */
	public void showCarMarker(boolean isMeter) {
		// The position is read from MainActivity each time, not from driverLatLng, and is used
		// without coordinate conversion. The calls in this class pass false, so the meter info
		// window is not shown from here.
		BitmapDescriptor bitmp = BitmapDescriptorFactory
				.fromResource(R.drawable.iconfont_car);
		LatLng sll = new LatLng(MainActivity.instance.latitude,
				MainActivity.instance.longitude);
		OverlayOptions option = new MarkerOptions().position(sll).icon(bitmp);
		if (carMarker != null) {
			carMarker.remove();
		}
		if (isMeter) {
			// The info window shows meterView anchored at the car position with a vertical offset
			// of -72.
			InfoWindow mInfoWindow = new InfoWindow(meterView, sll, -72);
			baiduMap.showInfoWindow(mInfoWindow);

		}
		// setToTop keeps the car drawn above route lines and endpoint markers.
		carMarker = (Marker) baiduMap.addOverlay(option);
		carMarker.setToTop();
	}

	/**
	 * 获取司机当前位置
	 * 
	 * @return定位是否成功
	 */
	public boolean hasDriverLocation() {
		// Either coordinate being exactly 0.0 counts as no fix; on success the position is cached
		// in driverLatLng for startNavigation.
		boolean hasLocation = false;
		if (MainActivity.instance.longitude == 0.0
				|| MainActivity.instance.latitude == 0.0) {
			hasLocation = false;
		} else {
			hasLocation = true;
			driverLatLng = new LatLng(MainActivity.instance.latitude,
					MainActivity.instance.longitude);
		}
		return hasLocation;
	}

	public void refreshOrder() {
		// Sends finishOrder for this order id; called after the completion dialog reports result
		// 1055.
		orderApi.finishOrder(order.getId());
	}

	// 处理回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 完成订单
		if (requestCode == 1054 && resultCode == 1055) {
			// The request and result codes pair each launched screen with its outcome, so a code
			// used in onClick must match one here.
			refreshOrder();
		}

		// 结算金额
		else if (requestCode == 1054 && resultCode == 1056) {
			orderApi.requestSectionMoney(order.getId());
		}

		// 转换零钱
		else if (requestCode == 1066 && resultCode == 1067) {
			orderApi.requestSectionMoney(order.getId());
		}
		// 百度导航
		else if (requestCode == 1063 && resultCode == 1064) {
			// Navigation needs a fix first; without one a toast asks the driver to retry.
			if (!hasDriverLocation()) {
				Toast.makeText(this, "正在获取定位中，请稍后重试",
						Toast.LENGTH_LONG).show();
			} else {
				// When the navigator has not finished initialising, nothing happens and no message
				// is shown.
				if (BaiduNaviManager.isNaviInited()) {
					double lat = 0.0;
					double lon = 0.0;
					// Example: p_status "0" navigates to the order's start point (pickup), "1" to
					// its end point (drop-off); any other value leaves both at 0.0.
					if (order.getPStatus().equals("0")) {
						lat = Double.valueOf(order.getStartLat());
						lon = Double.valueOf(order.getStartLon());
					} else if (order.getPStatus().equals("1")) {
						lat = Double.valueOf(order.getEndLat());
						lon = Double.valueOf(order.getEndLon());
					}
					startNavigation(new LatLng(lat, lon));
				}
			}
		}
		// 高德地图导航
		else if (requestCode == 1063 && resultCode == 1065) {
			// The external app is opened only when its package is installed, and it receives the
			// order's coordinate strings without conversion.
			if (AppUtils.isAppInstalled("com.autonavi.minimap")) {
				if (order.getPStatus().equals("0")) {
					AppUtils.openAmapNavi(this, getPackageName(), null,
							order.getStartLat(), order.getStartLon(), "0", "2");

				} else if (order.getPStatus().equals("1")) {
					AppUtils.openAmapNavi(this, getPackageName(), null,
							order.getEndLat(), order.getEndLon(), "0", "2");

				}
			} else {
				Toast.makeText(this, "您的手机中未发现高德地图", Toast.LENGTH_LONG)
						.show();
			}

		}
	}

	/**
	 * 在地图上绘制路线
	 * 
	 * @param type
	 */
	private void drawRoute(int type) {
		// Clears the map, then searches a driving route from the driver's raw position to the
		// converted order point: type 0 ends at the start point, type 1 at the end point.
		baiduMap.clear();
		LatLng sll = new LatLng(MainActivity.instance.latitude,
				MainActivity.instance.longitude);
		LatLng ell = null;
		if (type == 0) {
			// toPickup must be set before the search starts, because the overlay reads it only
			// when the asynchronous result comes back.
			toPickup = true;
			ell = new LatLng(Double.parseDouble(order.getStartLat()),
					Double.parseDouble(order.getStartLon()));
		} else if (type == 1) {
			toPickup = false;
			ell = new LatLng(Double.parseDouble(order.getEndLat()),
					Double.parseDouble(order.getEndLon()));

		}
		ell = new CoordinateConverter()
				.from(CoordinateConverter.CoordType.COMMON).coord(ell)
				.convert();
		PlanNode sNode = PlanNode.withLocation(sll);
		PlanNode eNode = PlanNode.withLocation(ell);
		// The search is asynchronous; its outcome is drawn in
		// routePlanListener.onGetDrivingRouteResult.
		routePlanSearch.drivingSearch((new DrivingRoutePlanOption()).from(sNode)
				.to(eNode));
	}

	/**
	 * 百度地图线路规划监听器
	 */
	OnGetRoutePlanResultListener routePlanListener = new OnGetRoutePlanResultListener() {
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult result) {

		}

		@Override
		public void onGetTransitRouteResult(TransitRouteResult result) {

		}

		@Override
		public void onGetMassTransitRouteResult(
				MassTransitRouteResult result) {

		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			// A null result or any error code other than NO_ERROR shows a toast and draws nothing.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(CarPoolingInfoActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				final DrivingRouteOverlay overlay = new DrivingRouteOverlay(
						baiduMap);
				baiduMap.setOnMarkerClickListener(overlay);

				// Only the first route line returned is drawn.
				overlay.setData(result.getRouteLines().get(0));

				System.out
						.println(result.getRouteLines().get(0).getDistance());
				System.out
						.println(result.getRouteLines().get(0).getDuration());

				overlay.addToMap();
				overlay.zoomToSpan();

				// The Handler is created on the callback's thread and fits the camera to the route
				// a second time 2000 ms later.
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

		@Override
		public void onGetBikingRouteResult(BikingRouteResult result) {

		}

		@Override
		public void onGetIndoorRouteResult(
				IndoorRouteResult result) {

		}

	};

	/**
	 * 在地图中绘制路线
	 */
	private class DrivingRouteOverlay extends RouteOverlay {
		public DrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public int getLineColor() {
			// Route lines are drawn in the colour rgb(18, 183, 246).
			return Color.rgb(18, 183, 246);
		}

		@Override
		public BitmapDescriptor getStartIcon() {
			// The start icon is the same in both cases; only the end icon depends on the leg.
			return toPickup ? BitmapDescriptorFactory
					.fromResource(R.drawable.iconfont_s) : BitmapDescriptorFactory
					.fromResource(R.drawable.iconfont_s);
		}

		@Override
		public BitmapDescriptor getEndIcon() {
			// The pickup leg ends with the passenger icon, the drop-off leg with the end icon.
			return toPickup ? BitmapDescriptorFactory
					.fromResource(R.drawable.iconfont_passenger) : BitmapDescriptorFactory
					.fromResource(R.drawable.iconfont_e);
		}
	}

	/*----------------------------导航----------------------------*/

	private void initNavi() {
		// The navigator gets storagePath and the folder name that createAppDir creates under it.
		// On initSuccess the navigation settings are applied; other callbacks do nothing.
		BaiduNaviManager.getInstance().init(this, storagePath, "QuJianPinCheDriver",
				new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

							}
						});
					}

					@Override
					public void initStart() {

					}

					@Override
					public void initSuccess() {
						setNaviSettings();
					}

					@Override
					public void initFailed() {

					}

				}, null, handler, null);

	}

	/**
	 * Passed to the navigator's init; every message falls to the default case and is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		};
	};

	/**
	 * Returns false only when storage is not mounted or mkdir throws; a mkdir that returns false
	 * without throwing still yields true.
	 */
	private boolean createAppDir() {
		storagePath = getSdcardPath();
		if (storagePath == null) {
			return false;
		}
		File appdir = new File(storagePath, "QuJianPinCheDriver");
		if (!appdir.exists()) {
			try {
				appdir.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private String getSdcardPath() {
		String path = null;
		// The path stays null unless the external storage state is MEDIA_MOUNTED.
		String status = Environment.getExternalStorageState();
		boolean sdCardExist = status.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			path = Environment.getExternalStorageDirectory().toString();
		}
		return path;
	}

	/**
	 * Expects hasDriverLocation to have returned true so driverLatLng is set. The loading dialog
	 * opened here is cancelled either at once when the target is too close, or by the route-plan
	 * listener.
	 */
	private void startNavigation(LatLng destination) {
		loadingDialog = AppUtils.createLoadingDialog(CarPoolingInfoActivity.this,
				"导航加载中...");
		loadingDialog.show();

		PlanNode stNode = PlanNode.withLocation(driverLatLng);
		LatLng converted = new CoordinateConverter()
				.from(CoordinateConverter.CoordType.COMMON)
				.coord(destination).convert();
		PlanNode enNode = PlanNode.withLocation(converted);

		// 当前位置到起点/终点的距离
		double distance = DistanceUtil.getDistance(driverLatLng, converted);
		// DistanceUtil returns metres; rounding to two decimals happens before the 50 m test. For
		// example 49.996 becomes 50.00, which is not below 50, so navigation proceeds.
		distance = new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		if (distance < 50) {
			Toast.makeText(CarPoolingInfoActivity.this, "距离目的地过近，无需导航",
					Toast.LENGTH_LONG).show();
			loadingDialog.cancel();
		} else {
			// BNRoutePlanNode takes longitude before latitude, the reverse of LatLng.
			BNRoutePlanNode sNode = new BNRoutePlanNode(stNode.getLocation().longitude,
					stNode.getLocation().latitude, "", null, 3);
			BNRoutePlanNode eNode = new BNRoutePlanNode(enNode.getLocation().longitude,
					enNode.getLocation().latitude, "", null, 3);

			if (stNode != null && enNode != null) {
				List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
				list.add(sNode);
				list.add(eNode);
				// The start node is handed to the listener so it can be passed on to the guide
				// screen.
				BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true,
						new NaviRoutePlanListener(sNode));
			}
		}
	}

	public class NaviRoutePlanListener implements
			BaiduNaviManager.RoutePlanListener {

		/**
		 * The start node of the planned route, forwarded to StartGuideActivity as the
		 * "routePlanNode" extra.
		 */
		private BNRoutePlanNode node = null;

		public NaviRoutePlanListener(BNRoutePlanNode node) {
			this.node = node;
		}

		@Override
		public void onJumpToNavigator() {
			// On a successful route calculation the guide screen opens and the loading dialog
			// closes.
			Log.e("-------------", "-------------算路成功");
			Intent intent = new Intent(CarPoolingInfoActivity.this,
					StartGuideActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("routePlanNode", node);
			startActivity(intent);
			loadingDialog.cancel();
		}

		@Override
		public void onRoutePlanFailed() {
			// On failure a toast is shown and the loading dialog closes, so the driver can try
			// again.
			Toast.makeText(CarPoolingInfoActivity.this, "算路失败", Toast.LENGTH_SHORT)
					.show();
			loadingDialog.cancel();
		}
	}

	/**
	 * Called from the navigator's initSuccess callback, so it runs on each successful init,
	 * including repeats from onStart.
	 */
	private void setNaviSettings() {
		// 设置昼夜模式
		BNaviSettingManager.setDayNightMode(1);
		// 设置是否显示路况
		BNaviSettingManager.setShowTotalRoadConditionBar(1);
		// 设置语音模式
		BNaviSettingManager.setVoiceMode(0);
		// 设置省电模式
		BNaviSettingManager.setPowerSaveMode(1);
		// 设置自动实时路况
		BNaviSettingManager.setRealRoadCondition(1);
		// Any open loading dialog of this screen is closed once navigation settings are applied.
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
	}

	/*----------------------------广播接收----------------------------*/

	/*----------------------------乘客取消订单广播----------------------------*/
	class CancelOrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes only when the broadcast's "id" matches this order's id; cancellations for
			// other orders are ignored.
			if (order != null && order.getId().equals(intent.getStringExtra("id"))) {
				finish();
			}
		}
	}

	/*----------------------------GPS位置改变广播----------------------------*/
	class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every location broadcast redraws the car marker, unless the status is "0" or
			// p_status is neither "0" nor "1"; the intent's contents are not read.
			if (!order.getStatus().equals("0")) {
				if (order.getPStatus().equals("0")) {
					showCarMarker(false);
				} else if (order.getPStatus().equals("1")) {
					showCarMarker(false);
				}
			}
		}
	}

	/*----------------------------发送消息回到主界面----------------------------*/
	class ShowMainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type 1 closes the screen; a missing extra defaults to 0 and is ignored.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				finish();
			}
		}
	}

	/*----------------------------每1分钟刷新广播----------------------------*/
	private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes the reservation countdown once a minute.
			updateTimeHint();
		}
	};

	/**
	 * 更新预约时间距离提示
	 */
	public void updateTimeHint() {
		// The hint is shown only when there is a subscribe time, the status is "3" and p_status is
		// "0"; every other case hides it.
		if (order.getSubscribeTime().equals("")) {
			hintText.setVisibility(View.GONE);
		} else if (order.getStatus().equals("3")
				&& order.getPStatus().equals("0")) {
			hintText.setVisibility(View.VISIBLE);
			// The subscribe time must match yyyy-MM-dd HH:mm:ss; on a ParseException the hint
			// stays visible with its previous text.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date yytime = sf.parse(order.getSubscribeTime());
				Date nowtime = new Date(System.currentTimeMillis());
				if (nowtime.before(yytime)) {
					long millisLeft = yytime.getTime() - nowtime.getTime();

					// Minutes are rounded up by adding 1. For example, 30 s left gives 0 + 1 = 1
					// minute, and 59 minutes left gives 60, which fails the < 60 test and shows 1
					// hour 0 minutes.
					if (millisLeft / 1000 / 60 + 1 < 60
							&& millisLeft / 1000 / 60 + 1 > 0) {
						hintText.setText("距预约时间还有："
								+ (millisLeft / 1000 / 60 + 1) + "分钟");
					} else {
						// Example: 90 min 30 s left is 5,430,000 ms, so 90 + 1 = 91 minutes, which
						// splits into 1 hour and 31 minutes.
						long hours = (millisLeft / 1000 / 60 + 1) / 60;
						long minute = millisLeft / 1000 / 60 + 1 - hours * 60;
						hintText.setText("距预约时间还有：" + hours + "小时" + minute
								+ "分钟");
					}

				} else {
					// A current time equal to or after the subscribe time counts as already
					// passed.
					hintText.setText("预约时间已过");
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			hintText.setVisibility(View.GONE);
		}
	}

}
