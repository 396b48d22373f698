package com.draratra.xfqc.driver.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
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
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.OnStartTraceListener;
import com.baidu.trace.OnStopTraceListener;
import com.baidu.trace.Trace;
import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.adapter.ViewPagerAdapter;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.db.DatabaseHelper;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.util.AppUtils;
import com.draratra.xfqc.driver.util.RouteOverlay;
import com.draratra.xfqc.driver.util.SpeechPlayer;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.fragment.DriverInfoFragment;
import com.draratra.xfqc.driver.fragment.MainFragment;
import com.draratra.xfqc.driver.fragment.MoreFragment;
import com.draratra.xfqc.driver.service.LocationService;
import com.draratra.xfqc.driver.service.MqttService;
import com.draratra.xfqc.driver.util.AppConfig;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the tabs, the duty buttons and the order panel buttons. It also
 * handles touches, so the order panel can swallow them.
 */
public class MainActivity extends FragmentActivity implements
		View.OnClickListener, View.OnTouchListener {
	private ViewPager viewPager;
	private TextView titleText;
	private TextView workStatusText;
	private TextView meTab;
	private TextView moreTab;
	private TextView backLeftTab;
	private TextView backRightTab;
	public RelativeLayout workLayout;
	private RelativeLayout orderPanel;
	private TextView countdownText;
	private TextView distanceText;
	private TextView numberText;
	private TextView startPlaceText;
	private TextView endPlaceText;
	private TextView appointmentText;
	private TextView remarkText;
	private TextView grabText;
	private ImageView markImage;
	private LinearLayout grabLayout;
	private RelativeLayout quitLayout;
	private RelativeLayout closeLayout;
	private TextView hintText;
	private RelativeLayout awardLayout;
	private TextView awardText;
	private RelativeLayout shareLayout;
	private TextView shareText;
	private LinearLayout informLayout;
	private TextView informText;
	private LinearLayout chatLayout;
	private TextView chatText;
	private RelativeLayout svipLayout;

	private Animation loadingAnimation;
	private NewOrderReceiver newOrderReceiver;
	private CancelOrderReceiver cancelOrderReceiver;
	private RemoteLoginReceiver remoteLoginReceiver;
	private WakeReceiver wakeReceiver;
	private WorkStateReceiver workStateReceiver;
	private RobbedReceiver robbedReceiver;
	private OrderUpdateReceiver orderUpdateReceiver;
	private InformReceiver informReceiver;
	private ChatReceiver chatReceiver;
	private CancelConfirmReceiver cancelConfirmReceiver;

	/**
	 * Assigned to the running activity near the end of onCreate. It gives code outside the
	 * activity a handle to public methods such as openOrderActivity, cancelOrderUi and
	 * notifyWaiting.
	 */
	public static MainActivity instance;
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;

	private DriverInfoFragment driverInfoFragment;
	public MainFragment mainFragment;
	private MoreFragment moreFragment;

	private RelativeLayout workCircleLayout;
	private RelativeLayout routeLayout;

	private MapView mapView;
	private BaiduMap baiduMap;

	private LinearLayout checkMapLayout;
	private LinearLayout hiddenMapLayout;
	private LinearLayout backOrderLayout;
	private LinearLayout hiddenOrderLayout;
	private LinearLayout orderBgLayout;

	private LBSTraceClient traceClient;
	private long serviceId;// 轨迹服务ID
	private Trace trace;
	private String licence;

	/**
	 * Order currently on the panel, or null when no order is shown. It is read from the UI thread,
	 * CountdownThread and the receivers. Most receivers compare its id with an incoming id to
	 * decide whether the panel itself must close.
	 */
	public Order currentOrder;
	/**
	 * Pause flag for background threads. While it is true, CountdownThread and
	 * OrderUpdateReceiver's worker wait on MainActivity.this. It is set before a grab, a refusal
	 * or a hand-off to a detail screen, and cleared in notifyWaiting under the same lock.
	 */
	private boolean orderPaused = false;
	/**
	 * onResume sets this to false. When it is true, showOrderNotice also opens
	 * ReceivingOrderDialogActivity on top of the panel.
	 */
	public static boolean isForeground;
	/**
	 * Queue of orders waiting to be shown, rebuilt from the neworder table by loadOrdersFromDb.
	 * Index 0 is taken as the next currentOrder. A Vector is used because background threads reach
	 * it through reloadOrders.
	 */
	private List<Order> pendingOrders;

	private SharedPreferences userPrefs;
	private SharedPreferences settingPrefs;

	/**
	 * Last fix from locationListener, in the bd09ll coordinates set in initLocation. Both stay 0
	 * until the first fix, which is why onWorkStarted reports a position only when both are
	 * non-zero.
	 */
	public double longitude = 0;
	public double latitude = 0;
	public float direction = 0;
	public String city;
	/**
	 * City code whose per-city driver topic is subscribed. It starts empty, so the first fix
	 * subscribes the real city topic.
	 */
	public String cityCode = "";
	public String adCode = "";
	/**
	 * Ad code whose city-level topics were last subscribed. It changes only while MQTT is
	 * connected, so a change seen while disconnected is retried on the next fix.
	 */
	public String lastAdCode = "";
	public String districtStreet;
	private DriverApi orderApi;
	public LatLng orderLatLng;
	public LatLng currentLatLng;
	/**
	 * Left false, so OrderRouteOverlay draws no start or end icons. showOrderRoute places its own
	 * markers instead.
	 */
	boolean showIcons = false;
	private RoutePlanSearch routeSearch;
	private LocationService locationService;

	private LinearLayout internetLayout;
	private TextView internetText;
	private LinearLayout gpsLayout;
	private TextView gpsHintText;

	/**
	 * Current vehicle mode: "1" means empty and "0" means loaded. setEmptyState and
	 * setLoadingState set it, and the route button in onClick chooses its request from it.
	 */
	private String routeMode = "1";
	private PowerManager.WakeLock wakeLock;

	private OnStartTraceListener startTraceListener = new OnStartTraceListener() {

		@Override
		public void onTraceCallback(int arg0, String arg1) {

		}

		@Override
		public void onTracePushCallback(byte arg0, String arg1) {

		}

	};
	private OnStopTraceListener stopTraceListener = new OnStopTraceListener() {

		public void onStopTraceSuccess() {

		}

		@Override
		public void onStopTraceFailed(int arg0, String arg1) {

		}

	};
	private long lastTraceTime = 0;

	/**
	 * Builds the screen and starts location and trace. It restores the on-duty state, subscribes
	 * the notice topic for the service type, opens the order database, registers all receivers,
	 * checks the app version and pending orders, and prompts for GPS.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this window appear above the lock screen and turn the screen on when it is brought
		// forward. WakeReceiver relies on this when a new order arrives with the device locked.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_main);
		initLocation();
		// Created before initViews and the receivers, because onClick's rl_work case and every
		// receiver path read the queue.
		pendingOrders = new Vector<>();
		initTrace();
		initViews();

		userPrefs = getSharedPreferences("user", MODE_PRIVATE);

		// A stored work value of "0" means on duty. The delayed Runnable runs after onCreate
		// returns, by which time db has been opened further down, so loadOrdersFromDb has a
		// database to query. The silent branch restores the UI only and does not reload queued
		// orders.
		if (userPrefs.getString("work", "").equals("0")) {//判断是否是上班状态
			if (getIntent().getBooleanExtra("isBroadcast", true)) {//判断是否需要播报上班提示
				onWorkStarted(true);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadOrdersFromDb();//上班状态从数据库重新读取订单用于展示
						scheduleNewOrderBroadcast();
					}
				}, 5000);
			} else {
				onWorkStarted(false);
			}
		}
		// allow_order selects the driver's service type. It sets the title and the notice topic:
		// "1" for taxi, "2" for the hired-car service, "3" for shared intercity rides. Any other
		// value leaves both untouched.
		if (userPrefs.getString("allow_order", "").equals("1")) {
			titleText.setText("出租车");
			MqttService.subscribe("/xfzc" + "/driver/notice/taxi");
		} else if (userPrefs.getString("allow_order", "").equals("2")) {
			titleText.setText("网约车");
			if ("/xfzc".equals("/xfzc")) {
				titleText.setText("幸福专车");
			}
			MqttService.subscribe("/xfzc" + "/driver/notice/yue");
		} else if (userPrefs.getString("allow_order", "").equals("3")) {
			titleText.setText("区间拼车");
			MqttService.subscribe("/xfzc" + "/driver/notice/sec");
		}

		// The helper's database is kept open for the life of the activity. loadOrdersFromDb,
		// deleteOrderFromDb and the logout receiver all use it through db.
		dbHelper = new DatabaseHelper(this);
		db = dbHelper.getReadableDatabase();

		newOrderReceiver = new NewOrderReceiver();
		cancelOrderReceiver = new CancelOrderReceiver();
		remoteLoginReceiver = new RemoteLoginReceiver();
		wakeReceiver = new WakeReceiver();
		workStateReceiver = new WorkStateReceiver();
		robbedReceiver = new RobbedReceiver();
		orderUpdateReceiver = new OrderUpdateReceiver();
		informReceiver = new InformReceiver();
		chatReceiver = new ChatReceiver();
		cancelConfirmReceiver = new CancelConfirmReceiver();

		// Each action string is matched by exactly one receiver below. This class itself sends
		// neworder (scheduleNewOrderBroadcast), foreground (showOrder) and internet
		// (locationListener), so those paths loop back here.
		IntentFilter newOrderFilter = new IntentFilter("com.draratra.driver.neworder");
		IntentFilter cancelOrderFilter = new IntentFilter("com.draratra.driver.cancelorder");
		IntentFilter remoteLoginFilter = new IntentFilter("com.draratra.xfqc.Remotelogin");
		IntentFilter foregroundFilter = new IntentFilter("com.draratra.driver.foreground");
		IntentFilter workFilter = new IntentFilter("com.draratra.driver.work");
		IntentFilter robbedFilter = new IntentFilter("com.draratra.xfqc.Robbedof");
		IntentFilter updateFilter = new IntentFilter("com.draratra.driver.updateorder");
		IntentFilter informFilter = new IntentFilter("com.draratra.driver.inform");
		IntentFilter chatFilter = new IntentFilter("com.draratra.driver.chat");
		IntentFilter cancelConfirmFilter = new IntentFilter("com.draratra.driver.cancleconfirm");
		registerReceiver(newOrderReceiver, newOrderFilter);
		registerReceiver(cancelOrderReceiver, cancelOrderFilter);
		registerReceiver(remoteLoginReceiver, remoteLoginFilter);
		registerReceiver(wakeReceiver, foregroundFilter);
		registerReceiver(workStateReceiver, workFilter);
		registerReceiver(robbedReceiver, robbedFilter);
		registerReceiver(orderUpdateReceiver, updateFilter);
		registerReceiver(informReceiver, informFilter);
		registerReceiver(chatReceiver, chatFilter);
		registerReceiver(cancelConfirmReceiver, cancelConfirmFilter);
		// ACTION_TIME_TICK arrives once a minute and is delivered only to receivers registered at
		// runtime, which is why it is registered here rather than in the manifest.
		registerReceiver(timeTickReceiver, new IntentFilter(
				Intent.ACTION_TIME_TICK));
		registerReceiver(internetReceiver, new IntentFilter(
				"com.draratra.driver.internet"));

		// Registers with the application's activity list. The receivers must already be registered
		// and orderApi already built by initViews before the version and order checks below run.
		TApplication.getInstance().addActivity(this);

		instance = this;

		orderApi.checkVersion(true);// 检查新版本
		orderApi.checkOrder();// 检查订单

		// 蒲公英崩溃收集
		PgyCrashManager.register(this);

		// settingPrefs is assigned only here. showOrder and showOrderWithDistance read it, so no
		// order may be shown before this point, which holds because orders arrive by broadcast
		// after onCreate.
		settingPrefs = getSharedPreferences("setting", MODE_PRIVATE);
		// 屏幕长亮
		if (settingPrefs.getBoolean("isLight", true)) {
			acquireWakeLock();
		}
		// 判断GPS开关是否打开
		if (!AppUtils.isGpsEnabled(this)) {

			// Opens the GPS prompt screen on top of this one when the GPS provider is off at
			// start-up.
			Intent intent = new Intent(MainActivity.this, GPSDialog.class);
			startActivity(intent);

		}
	}

	/**
	 * Not calling super means no fragment or view state goes into the bundle. A recreated activity
	 * therefore starts from the fresh fragments built in initViews rather than restored copies.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存界面状态
	}

	/**
	 * Restarts the location service every time the screen returns. It re-attaches the GPS status
	 * listener, removing it first so the listener is not added twice; any exception from the
	 * location manager is ignored.
	 */
	@Override
	protected void onResume() {
		isForeground = false;
		locationService.start();// 定位SDK
		if (locationManager != null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			try {
				locationManager.removeGpsStatusListener(gpsStatusListener);
				locationManager.addGpsStatusListener(gpsStatusListener);

			} catch (Exception e) {
			}
		} else {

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
	 * Binds every view, wires the click listeners, builds the three pager pages, creates orderApi
	 * and the route search, and starts GPS monitoring. onCreate depends on orderApi existing once
	 * this returns.
	 */
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.ViewPager);
		this.titleText = (TextView) findViewById(R.id.tv_title);
		this.workStatusText = (TextView) findViewById(R.id.tv_circle);

		this.meTab = (TextView) findViewById(R.id.tv_me);
		this.moreTab = (TextView) findViewById(R.id.tv_more);
		this.backLeftTab = (TextView) findViewById(R.id.tv_back_left);
		this.backRightTab = (TextView) findViewById(R.id.tv_back_right);
		this.workLayout = (RelativeLayout) findViewById(R.id.rl_work);
		this.shareLayout = (RelativeLayout) findViewById(R.id.rl_share);
		this.shareText = (TextView) findViewById(R.id.tv_share);
		this.informLayout = (LinearLayout) findViewById(R.id.ll_inform);
		this.informText = (TextView) findViewById(R.id.tv_inform);
		this.chatLayout = (LinearLayout) findViewById(R.id.ll_chat);
		this.chatText = (TextView) findViewById(R.id.tv_chat);
		this.routeLayout = (RelativeLayout) findViewById(R.id.rl_route);
		this.workCircleLayout = (RelativeLayout) findViewById(R.id.rl_circle);

		// 新订单弹窗
		orderPanel = (RelativeLayout) findViewById(R.id.include_rl);

		this.internetLayout = (LinearLayout) findViewById(R.id.ll_internet);
		this.gpsLayout = (LinearLayout) findViewById(R.id.ll_internet_gps);
		this.gpsHintText = (TextView) findViewById(R.id.tv_gps_hint);
		this.internetText = (TextView) findViewById(R.id.tv_internet);

		// The panel's touch listener returns true in onTouch. Taps on empty parts of the panel are
		// consumed and do not reach the map or pager underneath.
		orderPanel.setOnTouchListener(this);

		countdownText = (TextView) orderPanel.findViewById(R.id.tv_time);
		svipLayout = (RelativeLayout) orderPanel.findViewById(R.id.rl_svip);
		distanceText = (TextView) orderPanel.findViewById(R.id.tv_distance);
		numberText = (TextView) orderPanel.findViewById(R.id.tv_number);
		startPlaceText = (TextView) orderPanel.findViewById(R.id.tv_startPlace);
		endPlaceText = (TextView) orderPanel.findViewById(R.id.tv_endPlace);
		markImage = (ImageView) orderPanel.findViewById(R.id.im_mark);
		appointmentText = (TextView) orderPanel
				.findViewById(R.id.tv_appointment);
		remarkText = (TextView) orderPanel.findViewById(R.id.tv_remark);
		hintText = (TextView) orderPanel.findViewById(R.id.tv_hint);
		grabText = (TextView) orderPanel.findViewById(R.id.tv_grab);
		grabLayout = (LinearLayout) orderPanel.findViewById(R.id.ll_grab);
		orderBgLayout = (LinearLayout) orderPanel.findViewById(R.id.ll_order_bg);
		quitLayout = (RelativeLayout) orderPanel.findViewById(R.id.rl_quit);
		closeLayout = (RelativeLayout) orderPanel.findViewById(R.id.rl_close);
		awardLayout = (RelativeLayout) orderPanel.findViewById(R.id.rl_award);
		awardText = (TextView) orderPanel.findViewById(R.id.tv_award);
		checkMapLayout = (LinearLayout) orderPanel
				.findViewById(R.id.ll_check_map);
		hiddenMapLayout = (LinearLayout) orderPanel
				.findViewById(R.id.ll_hidden_map);
		backOrderLayout = (LinearLayout) orderPanel
				.findViewById(R.id.ll_back_order);
		hiddenOrderLayout = (LinearLayout) orderPanel
				.findViewById(R.id.ll_hidden_order);

		backOrderLayout.setOnClickListener(this);
		checkMapLayout.setOnClickListener(this);
		hiddenMapLayout.setOnClickListener(this);
		hiddenOrderLayout.setOnClickListener(this);
		grabLayout.setOnClickListener(this);
		quitLayout.setOnClickListener(this);
		closeLayout.setOnClickListener(this);
		workLayout.setOnClickListener(this);
		routeLayout.setOnClickListener(this);
		workCircleLayout.setOnClickListener(this);
		shareText.setOnClickListener(this);
		meTab.setOnClickListener(this);
		moreTab.setOnClickListener(this);
		backLeftTab.setOnClickListener(this);
		backRightTab.setOnClickListener(this);
		chatLayout.setOnClickListener(this);
		svipLayout.setOnClickListener(this);

		loadingAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_animation);

		mainFragment = new MainFragment();
		driverInfoFragment = new DriverInfoFragment();
		moreFragment = new MoreFragment();

		// Page 0 is driver info, page 1 the main page, page 2 more. setCurrentItem(1) opens in the
		// middle, and an offscreen limit of 2 keeps all three fragments alive while swiping.
		Fragment[] fragments = { driverInfoFragment, mainFragment, moreFragment };

		ViewPagerAdapter adapter = new ViewPagerAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(1);

		// The request object used for work state, grabbing, refusing, reporting location and
		// version checks. onCreate calls it right after initViews returns, so it must be created
		// here.
		orderApi = new DriverApi(this);

		// Keeps the tab buttons in step with swiping, using the same visibility rules as the tab
		// clicks in onClick. Selecting page 0 also broadcasts orderlistrefresh so that page can
		// reload its list.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					Intent intent = new Intent("com.draratra.driver.orderlistrefresh");
					sendBroadcast(intent);
					meTab.setVisibility(View.INVISIBLE);
					moreTab.setVisibility(View.GONE);
					backRightTab.setVisibility(View.VISIBLE);
					break;
				case 1:
					meTab.setVisibility(View.VISIBLE);
					moreTab.setVisibility(View.VISIBLE);
					backLeftTab.setVisibility(View.GONE);
					backRightTab.setVisibility(View.GONE);
					break;
				case 2:
					meTab.setVisibility(View.GONE);
					moreTab.setVisibility(View.INVISIBLE);
					backLeftTab.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Needs gpsLayout and gpsHintText, which are bound above, because checkGpsStatus may show
		// the weak or off GPS hint immediately.
		initGpsListener();

		// 百度地图
		mapView = (MapView) findViewById(R.id.mapview);
		baiduMap = mapView.getMap();

		// 百度地图路径规划
		routeSearch = RoutePlanSearch.newInstance();
		// Driving results for this shared search instance are drawn on the panel map by
		// routePlanListener. showOrderRoute is the caller.
		routeSearch.setOnGetRoutePlanResultListener(routePlanListener);

		mapView.showZoomControls(false);// 关闭百度地图缩放控件
	}

	// 启动抢单倒计时
	private void startCountdown() {
		// Starts one countdown per shown order, tagged with the order's numeric id. An empty id
		// becomes 0. The thread is recorded in countdownThreads so the next showOrder can
		// interrupt it. Long.valueOf throws for a non-numeric id.
		String orderIdText  =  currentOrder.getId();
		long orderId = 0;
		if(!TextUtils.isEmpty(orderIdText)){
			orderId = Long.valueOf(orderIdText);
		}
		CountdownThread countdownThread = new CountdownThread(orderId);
		countdownThread.start();
		countdownThreads.add(countdownThread);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initTrace() {
		traceClient = new LBSTraceClient(getApplicationContext());

		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		// maptime comes from stored user data. A missing value gives "3", and a stored literal
		// "null" also falls back to 3. For maptime "5" the trace client gets setInterval(5, 10),
		// the second argument being twice the first.
		int min = 3;
		if (!sp.getString("maptime", "3").equals("null"))
			min = Integer.parseInt(sp
					.getString("maptime", "3"));
		traceClient.setInterval(min, min * 2);

		serviceId = 207575;

		licence = sp.getString("licence", "");

		int traceType = 2;
		trace = new Trace(getApplicationContext(), serviceId, licence,
				traceType);
	}

	/**
	 * Routes every click registered in initViews. The Intent is created up front and only filled
	 * in by the cases that start another screen.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.tv_me:
			viewPager.setCurrentItem(0);
			meTab.setVisibility(View.INVISIBLE);
			moreTab.setVisibility(View.GONE);
			backRightTab.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_more:
			viewPager.setCurrentItem(2);
			meTab.setVisibility(View.GONE);
			moreTab.setVisibility(View.INVISIBLE);
			backLeftTab.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_back_left:
			viewPager.setCurrentItem(1);
			meTab.setVisibility(View.VISIBLE);
			moreTab.setVisibility(View.VISIBLE);
			backLeftTab.setVisibility(View.GONE);
			break;
		case R.id.tv_back_right:
			viewPager.setCurrentItem(1);
			meTab.setVisibility(View.VISIBLE);
			moreTab.setVisibility(View.VISIBLE);
			backRightTab.setVisibility(View.GONE);
			break;

		case R.id.rl_circle:

			// Acts only when off duty, shown by workLayout being GONE. For allow_order "2" with
			// both face settings on, a face check runs first; its result code 1069 on request 1068
			// leads onActivityResult to call setWorkState "0".
			if (workLayout.getVisibility() == View.GONE) {
				SharedPreferences settingPrefs = getSharedPreferences("setting",
						MODE_PRIVATE);

				if (userPrefs.getString("allow_order", "").equals("2")
						&& settingPrefs.getBoolean("face", false)
						&& settingPrefs.getBoolean("face_login", false)) {
					intent.setClass(this, FaceActivity.class);
					intent.putExtra("type", "work");
					startActivityForResult(intent, 1068);
				} else
					orderApi.setWorkState(this, "0");
			}
			break;

		case R.id.rl_work:

			// Going off duty is refused while an order is on the panel or still queued.
			if (currentOrder == null && pendingOrders.size() <= 0)
				orderApi.setWorkState(this, "1");
			else
				Toast.makeText(this, "您有订单未接，不能下班", Toast.LENGTH_LONG).show();
			break;

		case R.id.rl_route:

			// Sends the current routeMode to setRouteMode. When the vehicle is empty and an order
			// is on screen, setLoadingState(true) is called instead, and because currentOrder is
			// non-null it just shows the refusal toast and changes nothing.
			if (routeMode.equals("1") && currentOrder != null)
				setLoadingState(true); // refuses: 请先处理新订单
			else if (routeMode.equals("1"))
				orderApi.setRouteMode(this, "1");
			else if (routeMode.equals("0"))
				orderApi.setRouteMode(this, "0");
			break;

		case R.id.tv_share:
			intent.setClass(this, ShareActivity.class);
			startActivity(intent);
			break;

		// Swaps the hide-map and hide-order buttons and draws the pickup route. hideOrderPanel
		// restores the buttons and clears the map.
		case R.id.ll_check_map:
			hiddenOrderLayout.setVisibility(View.GONE);
			hiddenMapLayout.setVisibility(View.VISIBLE);
			showOrderRoute();
			break;

		case R.id.ll_back_order:
			hideOrderPanel();

			break;

		// Pausing first makes CountdownThread block at its next check while the grab or hand-off
		// runs. For mode "1" orders, cancelOrderUi clears currentOrder before notifyWaiting
		// releases the thread, so the thread leaves its loop and skips the expiry handling.
		case R.id.ll_grab:
			orderPaused = true;

			// Mode "1" orders are opened, not grabbed. The detail screen depends on allow_order,
			// and chartered_bus "2" chooses DrivingActivity for types "1" and "2". Any other
			// allow_order value falls through to grabOrder.
			if (currentOrder.getMode().equals("1")) {
				if (userPrefs.getString("allow_order", "").equals("3")) {// 跳转到区间拼车订单详情
					intent.setClass(this, CarPoolingInfoActivity.class);
					intent.putExtra("order", currentOrder);
					startActivity(intent);
					cancelOrderUi(false);
					notifyWaiting();
					return;
				} else if (userPrefs.getString("allow_order", "").equals("2")) {// 跳转到代驾或网约车订单详情
					if (currentOrder.getCharteredBus().equals("2"))
						intent.setClass(this, DrivingActivity.class);
					else
						intent.setClass(this, ExpressBusInfoActivity.class);
					intent.putExtra("order", currentOrder);
					startActivity(intent);
					cancelOrderUi(false);
					notifyWaiting();
					return;
				} else if (userPrefs.getString("allow_order", "").equals("1")) {// 跳转到出租车或代驾订单详情
					if (currentOrder.getCharteredBus().equals("2"))
						intent.setClass(this, DrivingActivity.class);
					else
						intent.setClass(this, TaxiInfoActivity.class);
					intent.putExtra("order", currentOrder);
					startActivity(intent);
					cancelOrderUi(false);
					notifyWaiting();
					return;
				}
			}

			// A grabbed order keeps the countdown paused until notifyWaiting is called. The final
			// argument is true only for chartered_bus "2".
			orderApi.grabOrder(this, currentOrder.getId(), longitude, latitude,
					currentOrder.getCharteredBus().equals("2") ? true : false);
			break;

		case R.id.rl_svip:
			refuseSvipOrder();
			break;

		// Asks for a refusal reason in TransparencyDialog type 1. onActivityResult handles result
		// 1053 on request 1052 by pausing and sending refuseOrder with the chosen message.
		case R.id.rl_quit:

			intent.setClass(this, TransparencyDialog.class);
			intent.putExtra("type", 1);

			startActivityForResult(intent, 1052);
			break;

		// Same pause, clear, resume order as the grab path. Once notifyWaiting wakes the
		// countdown, currentOrder is null, so the thread exits without putting the order back in
		// the queue.
		case R.id.rl_close:
			orderPaused = true;
			cancelOrderUi(false);

			notifyWaiting();
			break;

		default:
			break;
		}
	}

	/**
	 * Every call overwrites the resource configuration with defaults, which include a font scale
	 * of 1. Text in this activity therefore does not grow with the system font-size setting.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * The back key never finishes this activity. With no order shown, the task goes to the
	 * background, so receivers and location keep running. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监控/拦截/屏蔽返回键
			// With an order on the panel, taxi drivers (allow_order "1") can dismiss a non-driving
			// order directly. Every other case must go through the refusal reason dialog, the same
			// one rl_quit opens.
			if (orderPanel.getVisibility() == View.VISIBLE) {
				if (userPrefs.getString("allow_order", "").equals("1")
						&& !currentOrder.getCharteredBus().equals("2"))
					cancelOrderUi(false);
				else {
					Intent intent = new Intent();
					intent.setClass(this, TransparencyDialog.class);
					intent.putExtra("type", 1);

					startActivityForResult(intent, 1052);
				}
			} else
				moveTaskToBack(false);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * Switches the UI to on-duty listening. isBroadcast only adds the start sound and toast. The
	 * route toggle is shown only for taxi drivers. The work value in preferences is not written
	 * here.
	 */
	public void onWorkStarted(boolean isBroadcast) {
		if (isBroadcast) {
			SpeechPlayer.playLocalAudio(MainActivity.this, "start_order.m4a");
			Toast.makeText(this, "上班成功", Toast.LENGTH_LONG).show();
		}
		workLayout.setVisibility(View.VISIBLE);
		workCircleLayout.setBackgroundResource(R.drawable.btn_circle_animation);
		workCircleLayout.startAnimation(loadingAnimation);
		workStatusText.setText("听单中");
		workStatusText.setTextColor(getResources().getColor(R.color.theme_color));

		if (userPrefs.getString("allow_order", "").equals("1")) {
			routeLayout.setVisibility(View.VISIBLE);
			routeMode = "1";
		}

		routeLayout.setBackgroundResource(R.drawable.iconfont_bg_kongche);

		// Begins uploading the vehicle track. onWorkStopped and logout stop it, and
		// timeTickReceiver restarts it if its service dies while on duty.
		traceClient.startTrace(trace, startTraceListener);

		if (longitude != 0 && latitude != 0) {
			SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
			String id = sp.getString("id", "");
			String token = sp.getString("token", "");
			orderApi.reportLocation(longitude + "", latitude + "");
		}

		MqttService.showNotification(this);
	}

	/**
	 * Marks the vehicle as loaded. With isBroadcast true and an order on the panel, it shows a
	 * toast and returns before changing routeMode. With isBroadcast false, as WorkStateReceiver
	 * calls it, it updates silently and leaves the status text to the caller.
	 */
	public void setLoadingState(boolean isBroadcast) {
		if (isBroadcast) {
			if (currentOrder != null) {
				Toast.makeText(this, "请先处理新订单", Toast.LENGTH_LONG).show();
				return;
			}
			SpeechPlayer.speak(MainActivity.this, "载客中");
			workStatusText.setText("载客中");
		}

		routeLayout.setBackgroundResource(R.drawable.iconfont_bg_zaike);
		routeMode = "0";
	}

	/**
	 * Counterpart of setLoadingState for an empty vehicle. It has no order check, so it switches
	 * back even while an order is shown.
	 */
	public void setEmptyState(boolean isBroadcast) {
		if (isBroadcast) {
			SpeechPlayer.speak(MainActivity.this, "空车");
			workStatusText.setText("听单中");
		}

		routeLayout.setBackgroundResource(R.drawable.iconfont_bg_kongche);
		routeMode = "1";
	}

	/**
	 * Returns the UI to off-duty. It stops the trace and the ongoing notification, then reports
	 * the last known coordinates once more; before any fix these are still 0.
	 */
	public void onWorkStopped(boolean isBroadcast) {
		if (isBroadcast) {
			SpeechPlayer.playLocalAudio(MainActivity.this, "stop_order.m4a");
			Toast.makeText(this, "下班成功", Toast.LENGTH_LONG).show();
		}

		workCircleLayout.setBackgroundResource(R.drawable.btn_circle_order);
		workCircleLayout.clearAnimation();
		workStatusText.setText("接单");
		workStatusText.setTextColor(getResources().getColor(R.color.white));
		workLayout.setVisibility(View.GONE);
		shareLayout.setVisibility(View.GONE);
		routeLayout.setVisibility(View.GONE);
		routeMode = "1";

		routeLayout.setBackgroundResource(R.drawable.iconfont_bg_kongche);

		// Same listener object that onWorkStarted's startTrace pairs with. Both callbacks are
		// empty, so results are ignored.
		traceClient.stopTrace(trace, stopTraceListener);

		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		String id = sp.getString("id", "");
		String token = sp.getString("token", "");

		MqttService.stopNotification(MainActivity.this);
		MqttService.notification = null;

		orderApi.reportLocation(longitude + "", latitude + "");
	}

	/**
	 * One countdown per shown order. The thread ticks once per second, updates the panel via
	 * setCountdownText, blocks while orderPaused, and on expiry decides between auto-grab,
	 * hand-off and requeue. Interrupting it at any sleep or wait ends it at once.
	 */
	private class CountdownThread extends Thread {

		private long orderId;

		public CountdownThread(long orderId) {
			this.orderId = orderId;
		}

		@Override
		public void run() {
			Log.e("---ChangeTime--","changTime----------------------------");
			// The starting value is the text showOrderNotice has just written. That text is set
			// synchronously, because showOrder runs on the UI thread where runOnUiThread executes
			// immediately. Values under 15 are raised to 15: an 60-character announcement gives
			// 20, a 30-character one gives 10, raised to 15.
			int time = Integer.parseInt(countdownText.getText()
					.toString());
			Log.e("---ChangeTime--","changTime"+time);
			if (time < 15)
				time = 15;
			else
				time = Integer.parseInt(countdownText.getText()
						.toString());

			// sec counts down the first 15 ticks. When the countdown is longer than 15, the SVIP
			// refusal button is hidden from tick 15 on. For a countdown of exactly 15 it stays
			// visible until the loop ends.
			int sec = 15;
			int dur = time;

			// The loop also ends early when another path clears currentOrder, for example a
			// cancel, a grab or the close button.
			while (time > 0 && currentOrder != null) {
				time--;
				if (dur > 15) {
					sec--;
					if (sec <= 0)
						runOnUiThread(new Runnable() {
							public void run() {
								svipLayout.setVisibility(View.GONE);
							}
						});
				}

				setCountdownText(time);
				// Checked before and after the one-second sleep. A pause requested mid-tick
				// therefore holds the count at its current value instead of running one more
				// second.
				if (orderPaused)
					synchronized (MainActivity.this) {
						try {
							while (orderPaused) // set false under the same lock by notifyWaiting
								MainActivity.this.wait();
						} catch (InterruptedException e) {
							return; // showOrder stops the countdown of an order shown before
						}
					}

				// showOrder interrupts the previous order's thread, so an interrupt during this
				// sleep ends the old countdown without touching the new order.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}

				if (orderPaused)
					synchronized (MainActivity.this) {
						try {
							while (orderPaused)
								MainActivity.this.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
			}
			// Reached on timeout or when currentOrder was cleared. Any announcement still being
			// spoken is cut off either way.
			SpeechPlayer.stopSpeaking();

			if (currentOrder != null) {
				SharedPreferences settingPrefs = getSharedPreferences(
						"setting", MODE_PRIVATE);
				// Auto-grab applies when isAuto is on and the driver is not a taxi driver. The
				// pause is set on the UI thread before the grab request, so later pause checks in
				// this thread block while the grab is answered.
				if (settingPrefs.getBoolean("isAuto", false)
						&& !userPrefs.getString("allow_order", "")
								.equals("1")) {
					runOnUiThread(new Runnable() {
						public void run() {
							orderPaused = true;

							if (currentOrder != null) {
								orderApi.grabOrder(
										MainActivity.this,
										currentOrder.getId(),
										longitude,
										latitude,
										currentOrder.getCharteredBus().equals(
												"2") ? true : false);
							}
						}
					});
				}

				// Expired mode "1" orders are handed to their detail screen instead of being put
				// back in the queue. Taxi drivers get the hand-off only for chartered_bus "2";
				// their other orders fall through to the requeue below.
				if (currentOrder.getMode().equals("1")) {
					if (userPrefs.getString("allow_order", "").equals("3")) {// 跳转到区间拼车订单详情
						runOnUiThread(new Runnable() {
							public void run() {
								if (currentOrder != null) {
									Intent intent = new Intent(MainActivity.this,
											CarPoolingInfoActivity.class);
									intent.putExtra("order", currentOrder);
									startActivity(intent);
									cancelOrderUi(false);
								}
							}
						});
						return;
					} else if (userPrefs.getString("allow_order", "").equals("2")) {// 跳转到代驾或网约车订单详情
						runOnUiThread(new Runnable() {
							public void run() {
								if (currentOrder != null) {
									Intent intent = new Intent(MainActivity.this,
											ExpressBusInfoActivity.class);
									if (currentOrder.getCharteredBus().equals("2"))
										intent.setClass(MainActivity.this,
												DrivingActivity.class);
									intent.putExtra("order", currentOrder);
									startActivity(intent);
									cancelOrderUi(false);
								}
							}
						});
						return;
					} else if (userPrefs.getString("allow_order", "").equals("1")) {// 跳转到代驾订单详情
						if (currentOrder.getCharteredBus().equals("2")) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (currentOrder != null) {
										Intent intent = new Intent(
												MainActivity.this,
												DrivingActivity.class);
										intent.putExtra("order", currentOrder);
										startActivity(intent);
										cancelOrderUi(false);
									}
								}
							});
							return;
						}
					}
				}

				// Closes a refusal reason dialog left open over an order that has just expired.
				if (TransparencyDialog.instance != null)
					TransparencyDialog.instance.finish();

				runOnUiThread(new Runnable() {
					public void run() {
						hideOrderPanel();
						orderPanel.setVisibility(View.GONE);
					}
				});

				// After a 1.5 s gap, and unless paused or cleared, the expired order is appended
				// to the queue and the head is taken. The head is taken only if this thread's
				// orderId still equals currentOrder's id. Example: queue [B] with A expiring gives
				// [B, A] and B is shown; with an empty queue, A itself is shown again with a fresh
				// countdown.
				if (currentOrder != null) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						return;
					}

					if (orderPaused)
						synchronized (MainActivity.this) {
							try {
								while (orderPaused)
									MainActivity.this.wait();
							} catch (InterruptedException e) {
								return;
							}
						}

					if (currentOrder != null) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (currentOrder != null) {
									pendingOrders.add(currentOrder);
									// The id check keeps a stale thread from rotating an order
									// that a newer showOrder has already put on the panel.
									if (pendingOrders.size() > 0&&String.valueOf(orderId).equals(currentOrder.getId())) {
										currentOrder = pendingOrders.remove(0);
										SharedPreferences settins = getSharedPreferences(
												"setting", MODE_PRIVATE);
										// distance_mode 0 shows the order at once with
										// straight-line or server distance. Mode 1 first asks for
										// a driving route from the driver to the pickup point and
										// shows the route length. Other values leave the order
										// selected but not shown.
										if (settins
												.getInt("distance_mode", 0) == 0) {
											showOrder(currentOrder);
										} else if (settins.getInt(
												"distance_mode", 0) == 1) {
											RoutePlanSearch search = RoutePlanSearch
													.newInstance();

											OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

												@Override
												public void onGetWalkingRouteResult(
														WalkingRouteResult arg0) {

												}

												@Override
												public void onGetTransitRouteResult(
														TransitRouteResult arg0) {

												}

												@Override
												public void onGetMassTransitRouteResult(
														MassTransitRouteResult arg0) {

												}

												@Override
												public void onGetIndoorRouteResult(
														IndoorRouteResult arg0) {

												}

												@Override
												public void onGetDrivingRouteResult(
														final DrivingRouteResult result) {
													// A failed or empty search falls back to showOrder.
													// A successful one passes the first route's length
													// in kilometres: 3456 m becomes 3.456, which
													// showOrderWithDistance rounds to 3.46.
													if (result == null
															|| result.error != SearchResult.ERRORNO.NO_ERROR) {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																if (currentOrder != null)
																	showOrder(currentOrder);
															}
														});
													}

													if (result.error == SearchResult.ERRORNO.NO_ERROR) {

														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																if (currentOrder != null) {
																	showOrderWithDistance(
																			currentOrder,
																			result.getRouteLines()
																					.get(0)
																					.getDistance() / 1000.0);
																}
															}
														});
													}

												}

												@Override
												public void onGetBikingRouteResult(
														BikingRouteResult arg0) {

												}

											};

											search.setOnGetRoutePlanResultListener(listener);

											// The start node is the driver's last fix. The pickup
											// coordinates are used as stored, without the
											// COMMON-to-bd09ll conversion that showOrder applies.
											PlanNode sNode = PlanNode.withLocation(new LatLng(
													latitude, longitude));
											PlanNode eNode = PlanNode
													.withLocation(new LatLng(
															Double.parseDouble(currentOrder
																	.getStartLat()),
															Double.parseDouble(currentOrder
																	.getStartLon())));

											search.drivingSearch((new DrivingRoutePlanOption())
													.from(sNode).to(eNode));
										}
									}
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Safe to call from CountdownThread, because the text change is posted to the UI thread. From
	 * the UI thread it runs immediately.
	 */
	protected void setCountdownText(final int time) {
		runOnUiThread(new Runnable() {
			public void run() {
				countdownText.setText(time + "");
			}
		});
	}

	/**
	 * Opens the detail screen matching allow_order and chartered_bus for the shown order. It plays
	 * the grab sound, closes the panel, removes the order's database row, clears currentOrder and
	 * schedules the next order. Without an order it does nothing.
	 */
	public void openOrderActivity() {
		if (currentOrder != null) {
			Intent intent = new Intent();
			// REORDER_TO_FRONT brings an already running instance of the detail activity forward
			// instead of stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			if (userPrefs.getString("allow_order", "").equals("1")) {
				intent.setClass(this, TaxiInfoActivity.class);
				if (currentOrder.getCharteredBus().equals("2"))
					intent.setClass(this, DrivingActivity.class);
			} else if (userPrefs.getString("allow_order", "").equals("2")) {
				intent.setClass(this, ExpressBusInfoActivity.class);
				if (currentOrder.getCharteredBus().equals("2"))
					intent.setClass(this, DrivingActivity.class);
			} else if (userPrefs.getString("allow_order", "").equals("3"))
				intent.setClass(this, CarPoolingInfoActivity.class);

			intent.putExtra("order", currentOrder);

			startActivity(intent);

			SpeechPlayer.stopSpeaking();
			SpeechPlayer.playLocalAudio(this, "grab_successed.m4a");

			hideOrderPanel();
			orderPanel.setVisibility(View.GONE);
			if (currentOrder != null) {
				deleteOrderFromDb(currentOrder.getId());
			}
			currentOrder = null;

			scheduleNewOrderBroadcast();
		}
	}

	/**
	 * Like openOrderActivity but with no screen change or sound. It closes the panel, deletes the
	 * shown order's row, clears it and schedules the next order.
	 */
	public void clearCurrentOrder() {

		SpeechPlayer.stopSpeaking();

		hideOrderPanel();

		orderPanel.setVisibility(View.GONE);
		if (currentOrder != null) {
			deleteOrderFromDb(currentOrder.getId());
		}
		currentOrder = null;

		scheduleNewOrderBroadcast();
	}

	/**
	 * Returning true for the order panel consumes the touch. Any other view returns false and
	 * keeps its normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;

		switch (v.getId()) {
		case R.id.include_rl:
			// 拦截订单弹窗上的触摸事件
			flag = true;
			break;

		default:
			break;
		}
		return flag;

	}

	/**
	 * Work is moved off the main thread because dispatchNextOrder is synchronized on the activity
	 * and first rereads the database. It posts its UI changes back itself.
	 */
	class NewOrderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			new Thread() {
				public void run() {
					dispatchNextOrder();
				};
			}.start();
		}

	}

	/**
	 * Three cases. With no order shown and receiving "1", the message is spoken and shown in a
	 * dialog. If the cancelled id is the shown order, the panel turns into a cancelled notice with
	 * its buttons disabled and closes after 1 s. Otherwise the queued row is deleted and the queue
	 * rebuilt.
	 */
	class CancelOrderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (currentOrder == null
					&& intent.getStringExtra("receiving").equals("1")) {
				SpeechPlayer.speak(context, intent.getStringExtra("msg"));
				Intent cancelIntent = new Intent(context,
						CancelOrderDialog.class);
				cancelIntent.putExtra("msg", intent.getStringExtra("msg"));
				startActivity(cancelIntent);
			} else if (currentOrder != null
					&& currentOrder.getId().equals(intent.getStringExtra("id"))) {
				// Dismisses the full-screen receiving dialog opened by showOrderNotice, if it is
				// running for this order.
				if (AppUtils
						.isActivityRunning(context,
								"com.draratra.xfqc.driver.activity.ReceivingOrderDialogActivity"))
					ReceivingOrderDialogActivity.instance.dismiss();
				hideOrderPanel();
				orderBgLayout
						.setBackgroundResource(R.drawable.bg_order_ll_cancle);
				distanceText.setText("订单已取消");
				numberText.setVisibility(View.VISIBLE);
				numberText.setText("窗口即将关闭");
				grabLayout.setEnabled(false);
				quitLayout.setEnabled(false);
				deleteOrderFromDb(intent.getStringExtra("id"));
				// The 1 s delay leaves the cancelled look visible before the panel closes,
				// currentOrder is cleared and the next order is scheduled.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						orderPanel.setVisibility(View.GONE);
						currentOrder = null;
						reloadOrders();
						scheduleNewOrderBroadcast();
					}
				}, 1000);
				SpeechPlayer.stopSpeaking();
			} else {
				deleteOrderFromDb(intent.getStringExtra("id"));
				reloadOrders();
			}

		}
	}

	/**
	 * Performs a full logout, either after a remote sign-in or an explicit exit. It unsubscribes
	 * topics, wipes both preference files and both tables, opens LoginActivity, stops the trace,
	 * broadcasts showmain with type 1 and finishes this activity.
	 */
	class RemoteLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences sp = context.getSharedPreferences("user",
					MODE_PRIVATE);
			SharedPreferences settingPrefs = context.getSharedPreferences(
					"setting", MODE_PRIVATE);

			// The company id and phone are read for the topic names before the preferences are
			// cleared below. After clearing they would be empty.
			MqttService.unsubscribe("/xfzc" + "/driver/notice/taxi");
			MqttService.unsubscribe("/xfzc" + "/driver/notice/yue");
			MqttService.unsubscribe("/xfzc" + "/driver/notice/sec");
			MqttService.unsubscribe("/xfzc" + "/driver/notice/company/"
					+ sp.getString("com_id", ""));
			MqttService.unsubscribe("/xfzc" + "/driver/" + sp.getString("phone", ""));

			// commit writes synchronously, so the cleared login data is on disk before
			// LoginActivity starts.
			SharedPreferences.Editor userEditor = sp.edit();
			userEditor.clear();
			userEditor.commit();

			SharedPreferences.Editor settingEditor = settingPrefs.edit();
			settingEditor.clear();
			settingEditor.commit();

			currentOrder = null;
			pendingOrders.clear();
			String sql = "delete from neworder";
			String infoSql = "delete from info";
			db.execSQL(sql);
			db.execSQL(infoSql);

			Intent loginIntent = new Intent(context, LoginActivity.class);
			loginIntent.putExtra("isRemoteLogin", true);
			startActivity(loginIntent);

			if (intent.getStringExtra("type").equals("exit"))
				Toast.makeText(MainActivity.this, "退出登陆成功", Toast.LENGTH_LONG)
						.show();

			if (intent.getStringExtra("type").equals("remote")) {
				Intent cancelIntent = new Intent(context,
						CancelOrderDialog.class);
				cancelIntent.putExtra("msg", intent.getStringExtra("message"));
				startActivity(cancelIntent);
			}

			traceClient.stopTrace(trace, stopTraceListener);
			SpeechPlayer.stopSpeaking();

			// After this broadcast the activity finishes; onDestroy then unregisters the receivers
			// and releases the wake lock.
			Intent mIntent = new Intent("com.draratra.driver.showmain");
			mIntent.putExtra("type", 1);
			sendBroadcast(mIntent);

			MainActivity.this.finish();
		}
	}

	/**
	 * Notices are shown one after another. While one is on screen, a new one waits on noticeLock
	 * until showInformNotice's 8 s timer calls notify, so each notice gets its full display time.
	 */
	class InformReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			new Thread() {
				public void run() {
					// isShowingNotice is checked outside the lock. A notice that arrives just as
					// the previous one is hidden may skip the wait.
					if (isShowingNotice) {
						synchronized (noticeLock) {
							try {
								noticeLock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					showInformNotice(intent.getStringExtra("content"));
				};
			}.start();
		}
	}

	/**
	 * When ChatActivity is not visible, a message sound plays and the chat opens for the sender's
	 * phone.
	 */
	class ChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent received) {
			if (!ChatActivity.chatVisible) {
				// 播放信息到达提示音
				SpeechPlayer.playLocalAudio(MainActivity.this, "new_order.mp3");
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(MainActivity.this, ChatActivity.class);
				intent.putExtra("phone", received.getStringExtra("p_phone"));
				startActivity(intent);
			}

		}
	}

	/**
	 * Triggered by the foreground broadcast that showOrder sends when the app is in the
	 * background. It disables the keyguard, wakes the screen briefly and moves this task to the
	 * front with the home task behind it.
	 */
	class WakeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// The wake lock is acquired and released straight away. ACQUIRE_CAUSES_WAKEUP turns
			// the screen on, and the window flags set in onCreate keep it showing.
			KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");

			kl.disableKeyguard();

			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock m_wklk = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
			m_wklk.acquire();
			m_wklk.release();

			// moveTaskToFront can throw or be ignored, which is why the call is wrapped in a try
			// block.
			final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			try {
				activityManager.moveTaskToFront(MainActivity.this.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);

				Handler handler = new Handler();
				// Tries once more after 2 s if the app is still in the background.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (AppUtils.isInBackground(getApplicationContext()))
							activityManager.moveTaskToFront(MainActivity.this.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
					}
				}, 2000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Syncs the UI with a work-state message. work "0" means on duty and "1" off duty; the
	 * workLayout visibility check skips a switch that is already in place. workst "0" means empty,
	 * anything else loaded. The status text is then set last so it matches both values.
	 */
	class WorkStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("work").equals("0")
					&& workLayout.getVisibility() == View.GONE) {
				onWorkStarted(false);
			} else if (intent.getStringExtra("work").equals("1")
					&& workLayout.getVisibility() == View.VISIBLE) {
				onWorkStopped(false);
			}

			// setEmptyState and setLoadingState are called with false, so no speech plays and
			// their own status text is replaced by the texts below.
			if (intent.getStringExtra("workst").equals("0")) {
				setEmptyState(false);

				if (intent.getStringExtra("work").equals("0"))
					workStatusText.setText("听单中");
				else if (intent.getStringExtra("work").equals("1"))
					workStatusText.setText("接单");
			} else {
				setLoadingState(false);

				if (intent.getStringExtra("work").equals("0"))
					workStatusText.setText("载客中");
				else if (intent.getStringExtra("work").equals("1"))
					workStatusText.setText("接单");
			}
		}

	}

	/**
	 * Same flow as CancelOrderReceiver's shown-order and queued-order cases, but for an order
	 * grabbed by another driver.
	 */
	class RobbedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (currentOrder != null
					&& currentOrder.getId().equals(intent.getStringExtra("id"))) {
				if (AppUtils
						.isActivityRunning(context,
								"com.draratra.xfqc.driver.activity.ReceivingOrderDialogActivity"))
					ReceivingOrderDialogActivity.instance.dismiss();
				hideOrderPanel();
				orderBgLayout
						.setBackgroundResource(R.drawable.bg_order_ll_cancle);
				distanceText.setText("订单已被抢");
				numberText.setVisibility(View.VISIBLE);
				numberText.setText("窗口即将关闭");
				grabLayout.setEnabled(false);
				quitLayout.setEnabled(false);
				deleteOrderFromDb(intent.getStringExtra("id"));
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						orderPanel.setVisibility(View.GONE);
						currentOrder = null;
						reloadOrders();
						scheduleNewOrderBroadcast();
					}
				}, 1000);
				SpeechPlayer.stopSpeaking();
			} else {
				deleteOrderFromDb(intent.getStringExtra("id"));
				reloadOrders();
			}
		}
	}

	/**
	 * Handles an update for an order. The worker thread first waits out any pause, so a grab or
	 * refusal in progress is not interrupted. It then closes the panel if the id matches the shown
	 * order, or else just rebuilds the queue.
	 */
	class OrderUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			new Thread() {
				public void run() {
					// An interrupt while waiting only logs the exception and continues to the UI
					// update.
					if (orderPaused)
						synchronized (MainActivity.this) {
							try {
								while (orderPaused)
									MainActivity.this.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					runOnUiThread(new Runnable() {
						public void run() {
							if (currentOrder != null && currentOrder.getId().equals(intent.getStringExtra("id"))) {
								hideOrderPanel();
								orderPanel.setVisibility(View.GONE);
								currentOrder = null;
								reloadOrders();
								scheduleNewOrderBroadcast();
								SpeechPlayer.stopSpeaking();
							} else
								reloadOrders();
						}
					});
				};
			}.start();
		}
	}

	/**
	 * Speaks the passenger's cancellation request and opens ConfirmCancelDialog with the order id,
	 * addresses and messages.
	 */
	class CancelConfirmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			SpeechPlayer.speak(MainActivity.this, "收到一条来自乘客的取消订单请求，需您确认");
			Intent dialogIntent = new Intent(MainActivity.this,
					ConfirmCancelDialog.class);
			dialogIntent.putExtra("start_addr",
					intent.getStringExtra("start_addr"));
			dialogIntent
					.putExtra("end_addr", intent.getStringExtra("end_addr"));
			dialogIntent.putExtra("messages", intent.getStringExtra("messages"));
			dialogIntent.putExtra("id", intent.getStringExtra("id"));
			startActivity(dialogIntent);
		}
	}

	/**
	 * Wakes every thread waiting on the activity's monitor. The flag is cleared in the same block:
	 * waiters regain the monitor only after this block exits, so they find orderPaused false when
	 * they recheck their while loop.
	 */
	public void notifyWaiting() {
		synchronized (this) {
			notifyAll();
			orderPaused = false;
		}
	}

	/**
	 * The usual way to move to the next order. After 1.5 s a neworder broadcast reaches
	 * NewOrderReceiver, which calls dispatchNextOrder. new Handler() binds to the calling thread's
	 * Looper, so callers must be on a thread with one, such as the UI thread.
	 */
	public void scheduleNewOrderBroadcast() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent("com.draratra.driver.neworder");
				sendBroadcast(intent);
			}
		}, 1500);
	}

	/**
	 * Closes the panel and, if an order is shown, deletes its row and clears it, then schedules
	 * the next order. isBroadcast adds a spoken confirmation 500 ms later, so it is not cut off by
	 * the stopSpeaking call above.
	 */
	public void cancelOrderUi(boolean isBroadcast) {
		SpeechPlayer.stopSpeaking();
		if (isBroadcast) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SpeechPlayer.speak(MainActivity.this, "取消成功");
				}
			}, 500);
		}
		hideOrderPanel();
		orderPanel.setVisibility(View.GONE);
		if (currentOrder != null) {
			deleteOrderFromDb(currentOrder.getId());
			currentOrder = null;
		}

		scheduleNewOrderBroadcast();
	}

	/**
	 * Resets the panel's map view and buttons but does not hide the panel. Callers set orderPanel
	 * to GONE themselves where needed.
	 */
	public void hideOrderPanel() {
		baiduMap.clear();

		hiddenOrderLayout.setVisibility(View.VISIBLE);
		hiddenMapLayout.setVisibility(View.GONE);
	}

	/**
	 * Reopens the panel for a new order. The countdown length in seconds is the announcement
	 * length divided by 3 using integer division: a 61-character text gives 20 s, sent to the
	 * dialog as 20000 ms.
	 */
	public void showOrderNotice(String content) {
		if (isForeground) {
			Intent intent = new Intent(getApplicationContext(),
					ReceivingOrderDialogActivity.class);
			intent.putExtra("order", currentOrder);
			// The dialog receives milliseconds, while setCountdownText receives seconds from the
			// same calculation.
			intent.putExtra("time", content.length() / 3 * 1000);
			startActivity(intent);
		}

		orderBgLayout.setBackgroundResource(R.drawable.bg_order_ll);
		grabLayout.setEnabled(true);
		quitLayout.setEnabled(true);
		setCountdownText(content.length() / 3);
		orderPanel.setVisibility(View.VISIBLE);
		svipLayout.setVisibility(View.VISIBLE);
		numberText.setVisibility(View.VISIBLE);
	}

	/**
	 * Countdown threads started by startCountdown. showOrder interrupts and clears them, so
	 * normally one is live, belonging to the shown order.
	 */
	private List<CountdownThread> countdownThreads = new ArrayList<>();
	/**
	 * Fills the panel for an order and starts its countdown. A non-taxi, non-reservation order
	 * more than 60 s old is refused instead. Taxi orders outside the driver's range are dropped.
	 * The method is synchronized on the activity, the same monitor the countdown threads wait on.
	 */
	public synchronized void showOrder(Order order) {
		// Interrupting stops any earlier countdown at its next sleep or wait, so two threads never
		// count for the same panel.
		if(countdownThreads!=null&&countdownThreads.size()>0){
			for(int i = 0;i<countdownThreads.size();i++){
				CountdownThread countdownThread = countdownThreads.get(i);
				if(countdownThread!=null){
					try{
						countdownThread.interrupt();
					}catch (Exception ex){
					}
				}
			}
			countdownThreads.clear();//清空旧的倒计时线程
		}
		System.out.println("mode=" + order.getMode() + ",is_gril="
				+ order.getIsGirl());
        Log.e("---ChangeTime--","showOrder---------------");
        Log.e("---ChangeTime--","showOrder"+order.getEndPlace());

		// A missing yy status counts as "-1", the only status for which an old order is refused.
		String yyStatus = order.getYyStatus() == null ? "-1" : order
				.getYyStatus();
		// Refusal goes through orderApi. The panel is not reopened for this order and no countdown
		// starts.
		if (isOrderTimedOut(order.getTime())
				&& !userPrefs.getString("allow_order", "").equals("1")
				&& yyStatus.equals("-1")) {
			orderApi.refuseOrder(this, order.getId(), "长时间未接");
		} else {

			String disStr = null;
			String distances = order.getDistances();
			SharedPreferences sp = this.getSharedPreferences("user",
					MODE_PRIVATE);
			String sedId = sp.getString("id", "");

			// The server's distance map is keyed by driver id and takes priority over the computed
			// distance. With distances {"12":"1.8"} and id "12", the panel shows 1.8. A JSON error
			// only logs, and the computed value is used.
			if (!TextUtils.isEmpty(distances) && !TextUtils.isEmpty(sedId)) {
				try {
					JSONObject jObjDistance = new JSONObject(distances);
					String distanceStr = jObjDistance.getString(sedId);
					if (!TextUtils.isEmpty(distanceStr)) {
						disStr = distanceStr;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			double startLat = Double.valueOf(order.getStartLat());
			double startLon = Double.valueOf(order.getStartLon());
			orderLatLng = new LatLng(startLat, startLon);
			// The pickup point is converted from common coordinates to the map's bd09ll, matching
			// currentLatLng from the location option, before the straight-line distance is
			// measured.
			orderLatLng = new CoordinateConverter()
					.from(CoordinateConverter.CoordType.COMMON)
					.coord(orderLatLng).convert();

			// Metres to kilometres, rounded half-up to two places: 2345.6 m becomes 2.3456 and
			// then 2.35.
			double distance =
			DistanceUtil.getDistance(currentLatLng, orderLatLng) / 1000.0;

			BigDecimal decimal = new BigDecimal(distance);
			distance = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			if (TextUtils.isEmpty(disStr)) {
				disStr = String.valueOf(distance);
			}

			// Taxi drivers get real-time orders only within their range setting, which defaults to
			// "5" km. A farther order is deleted via currentOrder, cleared, and the next one is
			// scheduled.
			if (sp.getString("allow_order", "").equals("1")) {
				if (distance > Double.parseDouble(sp.getString("range", "5"))
						&& order.getSubscribeTime().equals("")) {// 是否在接单范围内
					deleteOrderFromDb(currentOrder.getId());

					currentOrder = null;
					scheduleNewOrderBroadcast();

					return;
				}
			}

			// In the background, the foreground broadcast reaches WakeReceiver to bring the app
			// forward and a short alert sound plays.
			if (!AppUtils.isAppForeground(this)) {
				Intent foregroundIntent = new Intent("com.draratra.driver.foreground");
				sendBroadcast(foregroundIntent);
				SpeechPlayer.playLocalAudio(getApplicationContext(),
						"short_didi.m4a");
			}

			// Mode "0" offers grab and refuse-with-reason, mode "1" only view, mode "2" grab and a
			// plain close. Other modes keep the buttons from the previous order.
			if (order.getMode().equals("0")) {
				closeLayout.setVisibility(View.GONE);
				quitLayout.setVisibility(View.VISIBLE);
				grabText.setText("抢单");
			} else if (order.getMode().equals("1")) {
				closeLayout.setVisibility(View.GONE);
				quitLayout.setVisibility(View.GONE);
				grabText.setText("查看");
			} else if (order.getMode().equals("2")) {
				closeLayout.setVisibility(View.VISIBLE);
				quitLayout.setVisibility(View.GONE);
				grabText.setText("抢单");
			}

			// Shared-ride branch. Its label always starts with a passenger count, so the
			// empty-label checks below never hit and the call marker is appended with a comma.
			if (sp.getString("allow_order", "").equals("3")) {
				markImage.setImageResource(R.drawable.im_pinche);

				String label = order.getCharteredBus().equals("1") ? "包车,人数"
						+ order.getPeople() + "人" : "拼车人数"
						+ order.getPeople() + "人";
				if (order.getOthers().equals("1")) {
					if (label.equals(""))
						label += "电召";
					else
						label += ",电召";
				}

				// For a real-time order at 2.35 km with 2 riders from A to B, the text reads
				// "实时，距离2.35公里，拼车人数2人,从A到B". A reservation replaces the distance part with the
				// booking time.
				String text = (order.getSubscribeTime().equals("") ? "实时，" : "预约订单。。。预约订单，")
						+ (order.getSubscribeTime().equals("") ? ("距离"
								+ disStr + "公里，") : ("预约时间："
								+ order.getSubscribeTime()))
						+ label
						+ ",从"
						+ order.getStartPlace()
						+ "到"
						+ order.getEndPlace()
						+ (order.getRemark().equals("") ? "" : ("，备注："
								+ order.getRemark()));
				showOrderNotice(text);
				distanceText.setText("距离" + disStr + "公里");
				numberText
						.setText(order.getCharteredBus().equals("1") ? "包车,人数"
								+ order.getPeople() + "人"
								: "拼车人数" + order.getPeople() + "人");
				startPlaceText.setText(order.getStartPlace());
				endPlaceText.setText(order.getEndPlace());

				if (order.getSubscribeTime().equals(""))
					appointmentText.setVisibility(View.INVISIBLE);
				else {
					appointmentText.setVisibility(View.VISIBLE);
					appointmentText.setText("预约："
							+ order.getSubscribeTime());
				}

				if (order.getRemark().equals(""))
					remarkText.setVisibility(View.INVISIBLE);
				else {
					remarkText.setVisibility(View.VISIBLE);
					remarkText.setText("备注："
							+ order.getRemark());
				}

				// The text is spoken only when the broadcast setting is on and the app is not in
				// the foreground. In the foreground, the receiving dialog shows it instead.
				if (settingPrefs.getBoolean("isBroadcast", true)
						&& !AppUtils.isAppForeground(this))
					SpeechPlayer.speak(this, text);
			} else if (sp.getString("allow_order", "").equals("2")) {
				// Hired-car branch. The label collects tip, phone-call and female-driver markers.
				// Tip "5" with others "1" gives "小费5元,电召". The marker image changes for
				// chartered_bus "2", "3" and "4".
				markImage.setImageResource(R.drawable.im_zhuanche);

				String label = order.getThankTip().equals("0") ? "" : "小费"
						+ order.getThankTip() + "元";
				if (order.getCharteredBus().equals("2"))
					markImage.setImageResource(R.drawable.im_daijia);
				else if (order.getCharteredBus().equals("3"))
					markImage.setImageResource(R.drawable.im_jieji);
				else if (order.getCharteredBus().equals("4"))
					markImage.setImageResource(R.drawable.im_songji);

				if (order.getOthers().equals("1")) {
					if (label.equals(""))
						label += "电召";
					else
						label += ",电召";
				}

				if (order.getIsGirl().equals("1")) {
					if (label.equals(""))
						label += "女神专车";
					else
						label += ",女神专车";
				}

				// A non-zero h_id adds an award prefix for the spoken text only: with h_id "10",
				// the label above becomes "平台奖励10,小费5元,电召".
				String awardLabel = label;
				if (!order.getHId().equals("0"))
					awardLabel = "平台奖励" + order.getHId() + "," + label;

				// chartered_bus "2", "3" or "4" prepends a trip-type word to the spoken label, for
				// example "接机，" for "3". Other values leave it unchanged.
				String typeLabel = awardLabel;
				if (order.getCharteredBus().equals("2"))
					typeLabel = "代驾，" + awardLabel;
				else if (order.getCharteredBus().equals("3"))
					typeLabel = "接机，" + awardLabel;
				else if (order.getCharteredBus().equals("4"))
					typeLabel = "送机，" + awardLabel;

				String text = (order.getSubscribeTime().equals("") ? "实时，" : "预约订单。。。预约订单，")
						+ (order.getSubscribeTime().equals("") ? ("距离"
								+ disStr + "公里，") : ("预约时间："
								+ order.getSubscribeTime())) + typeLabel
						+ (order.getPeople().equals("0") ? "" : ",拼车"
								+ order.getPeople() + "人") + "," + "从"
						+ order.getStartPlace() + "到"
						+ order.getEndPlace()
						+ (order.getRemark().equals("") ? "" : ("，备注："
								+ order.getRemark())) + "   ";
				showOrderNotice(text);

				distanceText.setText("距离" + disStr + "公里");
				// The extra info line is hidden when there is neither a label nor a rider count.
				// Otherwise the count is joined with a comma only when a label precedes it.
				if ((label + (order.getPeople().equals("0") ? "" : ",拼车"
						+ order.getPeople() + "人")).equals(""))
					numberText.setVisibility(View.INVISIBLE);
				else {
					numberText.setVisibility(View.VISIBLE);
					numberText.setText(label
							+ (order.getPeople().equals("0") ? "" : (label
									.equals("") ? "拼车" : ",拼车")
									+ order.getPeople() + "人"));
				}
				startPlaceText.setText(order.getStartPlace());
				endPlaceText.setText(order.getEndPlace());

				if (order.getSubscribeTime().equals(""))
					appointmentText.setVisibility(View.INVISIBLE);
				else {
					appointmentText.setVisibility(View.VISIBLE);
					appointmentText.setText("预约："
							+ order.getSubscribeTime());
				}

				if (order.getRemark().equals(""))
					remarkText.setVisibility(View.INVISIBLE);
				else {
					remarkText.setVisibility(View.VISIBLE);
					remarkText.setText("备注："
							+ order.getRemark());
				}

				if (settingPrefs.getBoolean("isBroadcast", true)
						&& !AppUtils.isAppForeground(this))
					SpeechPlayer.speak(this, text);
			} else if (sp.getString("allow_order", "").equals("1")) {
				// Taxi branch. It builds the label the same way as the hired-car branch but with
				// no female-driver marker.
				markImage.setImageResource(R.drawable.im_chuzu);

				if (order.getCharteredBus().equals("2"))
					markImage.setImageResource(R.drawable.im_daijia);
				else if (order.getCharteredBus().equals("3"))
					markImage.setImageResource(R.drawable.im_jieji);
				else if (order.getCharteredBus().equals("4"))
					markImage.setImageResource(R.drawable.im_songji);

				String label = order.getThankTip().equals("0") ? "" : "小费"
						+ order.getThankTip() + "元";
				if (order.getOthers().equals("1")) {
					if (label.equals(""))
						label += "电召";
					else
						label += ",电召";
				}

				String awardLabel = label;
				if (!order.getHId().equals("0"))
					awardLabel = "平台奖励" + order.getHId() + "," + label;

				String typeLabel = awardLabel;
				if (order.getCharteredBus().equals("2"))
					typeLabel = "代驾，" + awardLabel;
				else if (order.getCharteredBus().equals("3"))
					typeLabel = "接机，" + awardLabel;
				else if (order.getCharteredBus().equals("4"))
					typeLabel = "送机，" + awardLabel;

				String text = (order.getSubscribeTime().equals("") ? "实时，" : "预约订单。。。预约订单，")
						+ (order.getSubscribeTime().equals("") ? ("距离"
								+ disStr + "公里，") : ("预约时间："
								+ order.getSubscribeTime())) + typeLabel
						+ (order.getPeople().equals("0") ? "" : ",拼车"
								+ order.getPeople() + "人") + "," + "从"
						+ order.getStartPlace() + "到"
						+ order.getEndPlace()
						+ (order.getRemark().equals("") ? "" : ("，备注："
								+ order.getRemark())) + "   ";
				showOrderNotice(text);

				distanceText.setText("距离" + disStr + "公里");
				if ((label + (order.getPeople().equals("0") ? "" : ",拼车"
						+ order.getPeople() + "人")).equals(""))
					numberText.setVisibility(View.INVISIBLE);
				else {
					numberText.setVisibility(View.VISIBLE);
					numberText.setText(label
							+ (order.getPeople().equals("0") ? "" : (label
									.equals("") ? "拼车" : ",拼车")
									+ order.getPeople() + "人"));
				}
				startPlaceText.setText(order.getStartPlace());
				endPlaceText.setText(order.getEndPlace());

				if (order.getSubscribeTime().equals(""))
					appointmentText.setVisibility(View.INVISIBLE);
				else {
					appointmentText.setVisibility(View.VISIBLE);
					appointmentText.setText("预约："
							+ order.getSubscribeTime());
				}

				if (order.getRemark().equals(""))
					remarkText.setVisibility(View.INVISIBLE);
				else {
					remarkText.setVisibility(View.VISIBLE);
					remarkText.setText("备注："
							+ order.getRemark());
				}

				if (settingPrefs.getBoolean("isBroadcast", true)
						&& !AppUtils.isAppForeground(this))
					SpeechPlayer.speak(this, text);
			}

			// The award badge shows h_id when it is not "0".
			if (order.getHId().equals("0"))
				awardLayout.setVisibility(View.INVISIBLE);
			else {
				awardLayout.setVisibility(View.VISIBLE);
				awardText.setText(order.getHId());
			}

			// Background priority: a tip uses the highlighted background, then phone-call orders
			// get their own, otherwise the plain one.
			if (!order.getThankTip().equals("0"))
				orderBgLayout
						.setBackgroundResource(R.drawable.bg_order_ll_cancle);
			else if (order.getOthers().equals("1"))
				orderBgLayout.setBackgroundResource(R.drawable.bg_order_ll_call);
			else
				orderBgLayout.setBackgroundResource(R.drawable.bg_order_ll);

			// Started last, after showOrderNotice has written the countdown text that
			// CountdownThread reads as its starting value.
			startCountdown();
		}
	}

	/**
	 * Variant of showOrder used when distance_mode is 1 and the driving search succeeded. The
	 * distance comes from the route in kilometres. It does not check yy status or read the server
	 * distance map, and the shared-ride label here also carries the female-driver marker.
	 */
	public synchronized void showOrderWithDistance(Order order, double distance) {
		// Unlike showOrder, any non-taxi order older than 60 s is refused, whatever its yy status.
		if (isOrderTimedOut(order.getTime())
				&& !userPrefs.getString("allow_order", "").equals("1")) {
			orderApi.refuseOrder(this, order.getId(), "长时间未接");
		} else {
			BigDecimal decimal = new BigDecimal(distance);
			distance = decimal.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			if (userPrefs.getString("allow_order", "").equals("1")) {
				if (distance > Double.parseDouble(userPrefs.getString("range",
						"5")) && order.getSubscribeTime().equals("")) {// 是否在接单范围内
					deleteOrderFromDb(currentOrder.getId());

					currentOrder = null;
					scheduleNewOrderBroadcast();

					return;
				}
			}

			if (!AppUtils.isAppForeground(this)) {
				Intent foregroundIntent = new Intent("com.draratra.driver.foreground");
				sendBroadcast(foregroundIntent);
				SpeechPlayer.playLocalAudio(getApplicationContext(),
						"short_didi.m4a");
			}

			if (order.getMode().equals("0")) {
				closeLayout.setVisibility(View.GONE);
				quitLayout.setVisibility(View.VISIBLE);
				grabText.setText("抢单");
			} else if (order.getMode().equals("1")) {
				closeLayout.setVisibility(View.GONE);
				quitLayout.setVisibility(View.GONE);
				grabText.setText("查看");
			} else if (order.getMode().equals("2")) {
				closeLayout.setVisibility(View.VISIBLE);
				quitLayout.setVisibility(View.GONE);
				grabText.setText("抢单");
			}

			// From here the panel is filled as in showOrder, with the rounded route distance in
			// place of disStr.
			if (userPrefs.getString("allow_order", "").equals("3")) {
				markImage.setImageResource(R.drawable.im_pinche);

				String label = order.getCharteredBus().equals("1") ? "包车,人数"
						+ order.getPeople() + "人" : "拼车人数"
						+ order.getPeople() + "人";
				if (order.getOthers().equals("1")) {
					if (label.equals(""))
						label += "电召";
					else
						label += ",电召";
				}

				if (order.getIsGirl().equals("1")) {
					if (label.equals(""))
						label += "女神专车";
					else
						label += ",女神专车";
				}

				String text = (order.getSubscribeTime().equals("") ? "实时，" : "预约订单。。。预约订单，")
						+ (order.getSubscribeTime().equals("") ? ("距离"
								+ distance + "公里，") : ("预约时间："
								+ order.getSubscribeTime())) + label + ",从"
						+ order.getStartPlace() + "到" + order.getEndPlace()
						+ (order.getRemark().equals("") ? "" : ("，备注：" + order.getRemark()));
				showOrderNotice(text);

				distanceText.setText("距离" + distance + "公里");
				numberText
						.setText(order.getCharteredBus().equals("1") ? "包车,人数"
								+ order.getPeople() + "人"
								: "拼车人数" + order.getPeople() + "人");
				startPlaceText.setText(order.getStartPlace());
				endPlaceText.setText(order.getEndPlace());

				if (order.getSubscribeTime().equals(""))
					appointmentText.setVisibility(View.INVISIBLE);
				else {
					appointmentText.setVisibility(View.VISIBLE);
					appointmentText.setText("预约："
							+ order.getSubscribeTime());
				}

				if (order.getRemark().equals(""))
					remarkText.setVisibility(View.INVISIBLE);
				else {
					remarkText.setVisibility(View.VISIBLE);
					remarkText.setText("备注："
							+ order.getRemark());
				}

				if (settingPrefs.getBoolean("isBroadcast", true)
						&& !AppUtils.isAppForeground(this))
					SpeechPlayer.speak(this, text);
			} else if (userPrefs.getString("allow_order", "").equals("2")) {
				markImage.setImageResource(R.drawable.im_zhuanche);
				String label = order.getThankTip().equals("0") ? "" : "小费"
						+ order.getThankTip() + "元";
				if (order.getCharteredBus().equals("2"))
					markImage.setImageResource(R.drawable.im_daijia);
				else if (order.getCharteredBus().equals("3"))
					markImage.setImageResource(R.drawable.im_jieji);
				else if (order.getCharteredBus().equals("4"))
					markImage.setImageResource(R.drawable.im_songji);

				if (order.getOthers().equals("1")) {
					if (label.equals(""))
						label += "电召";
					else
						label += ",电召";
				}

				String awardLabel = label;
				if (!order.getHId().equals("0"))
					awardLabel = "平台奖励" + order.getHId() + "," + label;

				String typeLabel = awardLabel;
				if (order.getCharteredBus().equals("2"))
					typeLabel = "代驾，" + awardLabel;
				else if (order.getCharteredBus().equals("3"))
					typeLabel = "接机，" + awardLabel;
				else if (order.getCharteredBus().equals("4"))
					typeLabel = "送机，" + awardLabel;

				String text = (order.getSubscribeTime().equals("") ? "实时，" : "预约订单。。。预约订单，")
						+ (order.getSubscribeTime().equals("") ? ("距离"
								+ distance + "公里，") : ("预约时间："
								+ order.getSubscribeTime())) + typeLabel
						+ (order.getPeople().equals("0") ? "" : ",拼车"
								+ order.getPeople() + "人") + "," + "从"
						+ order.getStartPlace() + "到"
						+ order.getEndPlace()
						+ (order.getRemark().equals("") ? "" : ("，备注："
								+ order.getRemark())) + "   ";
				showOrderNotice(text);
				distanceText.setText("距离" + distance + "公里");
				if ((label + (order.getPeople().equals("0") ? "" : ",拼车"
						+ order.getPeople() + "人")).equals(""))
					numberText.setVisibility(View.INVISIBLE);
				else {
					numberText.setVisibility(View.VISIBLE);
					numberText.setText(label
							+ (order.getPeople().equals("0") ? "" : (label
									.equals("") ? "拼车" : ",拼车")
									+ order.getPeople() + "人"));
				}
				startPlaceText.setText(order.getStartPlace());
				endPlaceText.setText(order.getEndPlace());

				if (order.getSubscribeTime().equals(""))
					appointmentText.setVisibility(View.INVISIBLE);
				else {
					appointmentText.setVisibility(View.VISIBLE);
					appointmentText.setText("预约："
							+ order.getSubscribeTime());
				}

				if (order.getRemark().equals(""))
					remarkText.setVisibility(View.INVISIBLE);
				else {
					remarkText.setVisibility(View.VISIBLE);
					remarkText.setText("备注："
							+ order.getRemark());
				}

				if (settingPrefs.getBoolean("isBroadcast", true)
						&& !AppUtils.isAppForeground(this))
					SpeechPlayer.speak(this, text);
			} else if (userPrefs.getString("allow_order", "").equals("1")) {
				markImage.setImageResource(R.drawable.im_chuzu);

				if (order.getCharteredBus().equals("2"))
					markImage.setImageResource(R.drawable.im_daijia);
				else if (order.getCharteredBus().equals("3"))
					markImage.setImageResource(R.drawable.im_jieji);
				else if (order.getCharteredBus().equals("4"))
					markImage.setImageResource(R.drawable.im_songji);

				String label = order.getThankTip().equals("0") ? "" : "小费"
						+ order.getThankTip() + "元";
				if (order.getOthers().equals("1")) {
					if (label.equals(""))
						label += "电召";
					else
						label += ",电召";
				}

				String awardLabel = label;
				if (!order.getHId().equals("0"))
					awardLabel = "平台奖励" + order.getHId() + "," + label;

				String typeLabel = awardLabel;
				if (order.getCharteredBus().equals("2"))
					typeLabel = "代驾，" + awardLabel;
				else if (order.getCharteredBus().equals("3"))
					typeLabel = "接机，" + awardLabel;
				else if (order.getCharteredBus().equals("4"))
					typeLabel = "送机，" + awardLabel;

				String text = (order.getSubscribeTime().equals("") ? "实时，" : "预约订单。。。预约订单，")
						+ (order.getSubscribeTime().equals("") ? ("距离"
								+ distance + "公里，") : ("预约时间："
								+ order.getSubscribeTime())) + typeLabel
						+ (order.getPeople().equals("0") ? "" : ",拼车"
								+ order.getPeople() + "人") + "," + "从"
						+ order.getStartPlace() + "到"
						+ order.getEndPlace()
						+ (order.getRemark().equals("") ? "" : ("，备注："
								+ order.getRemark())) + "   ";
				showOrderNotice(text);

				distanceText.setText("距离" + distance + "公里");
				if ((label + (order.getPeople().equals("0") ? "" : ",拼车"
						+ order.getPeople() + "人")).equals(""))
					numberText.setVisibility(View.INVISIBLE);
				else {
					numberText.setVisibility(View.VISIBLE);
					numberText.setText(label
							+ (order.getPeople().equals("0") ? "" : (label
									.equals("") ? "拼车" : ",拼车")
									+ order.getPeople() + "人"));
				}
				startPlaceText.setText(order.getStartPlace());
				endPlaceText.setText(order.getEndPlace());

				if (order.getSubscribeTime().equals(""))
					appointmentText.setVisibility(View.INVISIBLE);
				else {
					appointmentText.setVisibility(View.VISIBLE);
					appointmentText.setText("预约："
							+ order.getSubscribeTime());
				}

				if (order.getRemark().equals(""))
					remarkText.setVisibility(View.INVISIBLE);
				else {
					remarkText.setVisibility(View.VISIBLE);
					remarkText.setText("备注："
							+ order.getRemark());
				}

				if (settingPrefs.getBoolean("isBroadcast", true)
						&& !AppUtils.isAppForeground(this))
					SpeechPlayer.speak(this, text);
			}

			if (order.getHId().equals("0"))
				awardLayout.setVisibility(View.INVISIBLE);
			else {
				awardLayout.setVisibility(View.VISIBLE);
				awardText.setText(order.getHId());
			}

			if (!order.getThankTip().equals("0"))
				orderBgLayout
						.setBackgroundResource(R.drawable.bg_order_ll_cancle);
			else if (order.getOthers().equals("1"))
				orderBgLayout.setBackgroundResource(R.drawable.bg_order_ll_call);
			else
				orderBgLayout.setBackgroundResource(R.drawable.bg_order_ll);

			startCountdown();
		}
	}

	// 定位相关的时间戳
	long firstLocateTime = 0;
	/**
	 * lastLocateTime takes the time of each fix. firstLocateTime is reset once a fix comes more
	 * than 288000 ms (288 s) after it. lastUploadTime throttles position reports in
	 * locationListener.
	 */
	long lastLocateTime = 0;
	long lastUploadTime = 0;
	long lastSnapshotTime = 0;

	// 百度定位监听
	private BDLocationListener locationListener = new BDLocationListener() {

		// Runs for each location result. It records the fix, reports it while on duty, keeps MQTT
		// connected and reports its state, and re-subscribes area topics when the city or ad code
		// changes. It then broadcasts a location update with isShow true.
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || location.getLocType() == BDLocation.TypeServerError) {
				return;
			}
			try {
				currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				TApplication.getInstance().timestamp = System.currentTimeMillis();
				long timeMills = System.currentTimeMillis();
				// The first fix or any fix more than 7000 ms after the last upload is reported.
				// With the 8 s scan span from initLocation this is roughly every fix. The work
				// value defaults to "1" (off duty), so nothing is sent before a work state is
				// stored.
				if (lastUploadTime == 0 && lastUploadTime == 0 || (timeMills - lastUploadTime) > 7000) {
					lastUploadTime = timeMills;
					SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
					String workStatus = sp.getString("work", "1");//0为上班状态
					if (!TextUtils.isEmpty(workStatus) && workStatus.equals("0"))
						orderApi.reportLocation(location.getLongitude() + "", location.getLatitude() + "");//上传经纬度
				}
				// firstLocateTime is set on the first fix and reset here once 288000 ms (288 s)
				// have passed.
				if (firstLocateTime == 0) {
					firstLocateTime = timeMills;
				}
				if ((timeMills - firstLocateTime) > 288000) {
					firstLocateTime = timeMills;
				}
				lastLocateTime = timeMills;
				//保持和重新连接MQTT
				MqttService.reconnect(getApplicationContext());
				Intent internetIntent = new Intent(
						"com.draratra.driver.internet");
				if (!MqttService.isConnected()) {

					internetIntent.putExtra("internet", "mqtt_no");
				} else {
					internetIntent.putExtra("internet", "mqtt_yes");
				}
				sendBroadcast(internetIntent);


				// These fields feed showOrder, showOrderRoute, the grab requests and the dispatch
				// route search.
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				city = location.getCity();
				direction = location.getDirection(); // 方向
				// A district search by city name starts on every fix. Its results go to
				// districtListener, whose callback is empty.
				DistrictSearch mDistrictSearch = DistrictSearch.newInstance();
				mDistrictSearch.setOnDistrictSearchListener(districtListener);
				DistrictSearchOption distrctSearchOption = new DistrictSearchOption();
				distrctSearchOption.cityName(location.getCity());
				mDistrictSearch.searchDistrict(distrctSearchOption);
				if (cityCode == null) {
					cityCode = "";
				}
				// When the city code changes, the old city topic is dropped and the new one
				// subscribed. On the first fix the empty starting code makes this unsubscribe a
				// topic with no city suffix.
				if (cityCode != null && !cityCode.equals(location.getCityCode())) {//判断是否跨地区
					MqttService.unsubscribe("/xfzc" + "/driver" + "/" + cityCode);
					cityCode = location.getCityCode();
					MqttService.subscribe("/xfzc" + "/driver" + "/" + cityCode);
				}

				// The company, city and phone topics are resubscribed on any ad-code change.
				// City-level topics use the ad code with its last two digits zeroed: 123456 / 100
				// * 100 = 123400.
				if (lastAdCode == null || !lastAdCode.equals(location.getAdCode())) {//判断跨地区的Ad_code
					SharedPreferences sp = getSharedPreferences("user",
							MODE_PRIVATE);
					String isGirl = sp.getString("isgril", null);
					String canSvip = sp.getString("can_svip", null);
					String companyId = sp.getString("com_id", null);
					// 订阅城市、手机号和所属公司的通知
					String cityId = sp.getString("cityid", null);
					String phone = sp.getString("phone", null);
					if (!TextUtils.isEmpty(companyId)) {
						MqttService.subscribe("/xfzc"
								+ "/driver/notice/company/" + companyId);
					}
					if (!TextUtils.isEmpty(cityId)) {
						MqttService.subscribe("/xfzc"
								+ "/driver/notice/city/" + cityId);
					}
					if (!TextUtils.isEmpty(phone)) {
						MqttService.subscribe("/xfzc"
								+ "/driver/"+phone);
					}
					// Drops the female-driver, SVIP and city notice topics for the previous area
					// before subscribing for the new one. Integer.valueOf throws on a non-numeric
					// code, which the outer catch absorbs.
					if (!TextUtils.isEmpty(lastAdCode)) {
						int lastCityCode = Integer.valueOf(lastAdCode).intValue()/100*100;
						if (isGirl != null) {
							if (isGirl.equals("1")) {
								MqttService.unsubscribe("/xfzc"
										+ "/driver/girl");
								MqttService.unsubscribe("/xfzc"
										+ "/driver/girl/city/" + lastCityCode);
							}
						}
						if (canSvip != null) {
							if (canSvip.equals("1")) {
								MqttService.unsubscribe("/xfzc"
										+ "/driver/svip");
								MqttService.unsubscribe("/xfzc"
										+ "/driver/svip/city/" + lastCityCode);
							}
						}
						MqttService.unsubscribe("/xfzc"
								+ "/driver/notice/city/" + lastCityCode);
					}
					// If MQTT is down, lastAdCode keeps its old value, so the next fix sees the
					// change again and retries. Meanwhile the block below resubscribes the old
					// area's topics.
					if (MqttService.isConnected()) {//订阅前判断mqtt是否已连接
						lastAdCode = location.getAdCode();
					}
					// Subscribes the area topics for whatever lastAdCode now holds: the new code
					// when connected, otherwise the previous one again.
					if (!TextUtils.isEmpty(lastAdCode)) {
						int lastCityCode = Integer.valueOf(lastAdCode).intValue()/100*100;
						if (isGirl != null) {
							if (isGirl.equals("1")) {
								MqttService.subscribe("/xfzc"
										+ "/driver/girl");
								MqttService.subscribe("/xfzc"
										+ "/driver/girl/city/" + lastCityCode);
							}
						}
						if (canSvip != null) {
							if (canSvip.equals("1")) {
								MqttService.subscribe("/xfzc"
										+ "/driver/svip");
								MqttService.subscribe("/xfzc"
										+ "/driver/svip/city/" + lastCityCode);
							}
						}

						MqttService.subscribe("/xfzc"
								+ "/driver/notice/city/" + lastCityCode);
					}
				}
				// adCode and districtStreet are updated on every fix, independent of the topic
				// bookkeeping above.
				adCode = location.getAdCode();
				districtStreet = location.getDistrict() + location.getStreet();
				Intent intent = new Intent("com.draratra.driver.location");
				intent.putExtra("isShow", true);
				sendBroadcast(intent);

			} catch (Exception ex) {
				// Any exception in this callback, such as a bad ad code, is only logged, so later
				// fixes are still handled.
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Receives the per-fix district searches; results are not used.
	 */
	OnGetDistricSearchResultListener districtListener = new OnGetDistricSearchResultListener() {

		@Override
		public void onGetDistrictResult(DistrictResult arg0) {

		}
	};

	/**
	 * Handles the driving search started by showOrderRoute and draws the route on the panel map. A
	 * missing or failed result shows a "no result" toast.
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
		public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

		}

		// The null-or-error check returns first, so the ambiguous-address check below can only be
		// reached when there was no error.
		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(MainActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 创建驾车路线Overlay
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
				return;
			}
			// The overlay hides its start and end icons because showIcons is false. The route line
			// joins the two markers showOrderRoute placed, and the view zooms to fit the route.
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				OrderRouteOverlay routeOverlay = new OrderRouteOverlay(
						baiduMap);
				baiduMap.setOnMarkerClickListener(routeOverlay);// 绑定起终点Markers
				routeOverlay.setData(result.getRouteLines().get(0));

				System.out.println(result.getRouteLines().get(0).getDistance() / 1000
						+ "公里");

				routeOverlay.addToMap();// 绘制路线
				routeOverlay.zoomToSpan();// 缩放地图以显示路线

				// The marker click listener is removed right after drawing, so tapping a route
				// marker does nothing.
				baiduMap.removeMarkerClickListener(routeOverlay);
			}
		}

		@Override
		public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

		}

	};

	// 初始化百度定位
	public void initLocation() {

		// 百度定位sdk定位
		locationService = ((TApplication) getApplication()).locationService;
		// 注册监听
		locationService.registerListener(locationListener);

		// Configures the shared location service owned by TApplication. bd09ll matches the map, so
		// fixes can be drawn and measured without conversion. Results arrive every 8 s through
		// locationListener, which was registered above.
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 可选，设置定位模式，默认高精度
		mOption.setCoorType("bd09ll"); // 可选，设置返回经纬度坐标类型，默认gcj02:gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
		mOption.setScanSpan(1000 * 8); // 可选，设置发起定位请求的间隔，int类型，单位ms
		mOption.setIsNeedAddress(true); // 可选，设置是否需要地址信息，默认不需要
		mOption.setIsNeedLocationDescribe(true); // 可选，设置是否需要地址描述
		mOption.setNeedDeviceDirect(true); // 可选，设置是否需要设备方向结果
		mOption.setLocationNotify(true); // 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
		mOption.setIgnoreKillProcess(true); // 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
		mOption.setIsNeedLocationDescribe(true); // 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation
													// .getLocationDescribe里得到
		mOption.setIsNeedLocationPoiList(true); // 可选，默认false，设置是否需要POI结果，可以在BDLocation
												// .getPoiList里得到
		mOption.SetIgnoreCacheException(false); // 可选，默认false，设置是否收集CRASH信息，默认收集
		mOption.setOpenGps(true); // 可选，默认false，设置是否开启Gps定位
		locationService.setOption(mOption);
		locationService.start();// 定位SDK

	}

	/**
	 * Route overlay for the order panel map. Its icon getters return null while showIcons is
	 * false, so only the line is drawn.
	 */
	private class OrderRouteOverlay extends RouteOverlay {

		public OrderRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartIcon() {
			return showIcons ? BitmapDescriptorFactory
					.fromResource(R.drawable.icon_st) : null;
		}

		@Override
		public BitmapDescriptor getEndIcon() {
			return showIcons ? BitmapDescriptorFactory
					.fromResource(R.drawable.icon_en) : null;
		}

	}

	/**
	 * Reverses onCreate and initViews. It unregisters the location and GPS listeners, the settings
	 * observer, crash reporting and every receiver, releases the screen wake lock and frees
	 * speech. GPS and observer removal errors are ignored.
	 */
	@Override
	protected void onDestroy() {
		locationService.unregisterListener(locationListener); // 注销掉监听
		locationService.stop(); // 停止定位服务
		try {
			if (locationManager != null) {
				locationManager.removeGpsStatusListener(gpsStatusListener);
			} else {
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				locationManager.removeGpsStatusListener(gpsStatusListener);
			}
		} catch (Exception ex) {

		}
		try {
			getContentResolver().unregisterContentObserver(gpsSettingObserver);
		} catch (Exception ex) {

		}
		PgyCrashManager.unregister();//解除

		unregisterReceiver(newOrderReceiver);
		unregisterReceiver(cancelOrderReceiver);
		unregisterReceiver(remoteLoginReceiver);
		unregisterReceiver(wakeReceiver);
		unregisterReceiver(workStateReceiver);
		unregisterReceiver(orderUpdateReceiver);
		unregisterReceiver(timeTickReceiver);
		unregisterReceiver(robbedReceiver);
		unregisterReceiver(internetReceiver);
		unregisterReceiver(informReceiver);
		unregisterReceiver(chatReceiver);
		unregisterReceiver(cancelConfirmReceiver);
		releaseWakeLock();
		try {
			// 释放语音
			SpeechPlayer.release();
		} catch (Exception ex) {

		}

		super.onDestroy();
	}

	/**
	 * Rebuilds pendingOrders from the neworder table, lowest order_id first. It skips the row of
	 * the shown order so that order is not queued twice. Rows become Order objects with fixed
	 * placeholder values for fields the table does not store.
	 */
	private void loadOrdersFromDb() {
		pendingOrders.clear();

		// Ascending order_id makes index 0 the lowest id, which dispatchNextOrder and
		// CountdownThread take next.
		Cursor cursor = db.rawQuery("select * from neworder order by order_id asc",
				null);
		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.moveToNext()) {
				int _id = cursor.getInt(cursor.getColumnIndex("order_id"));
				String start_place = cursor
						.getString(cursor.getColumnIndex("start_place"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				String end_place = cursor.getString(cursor
						.getColumnIndex("end_place"));
				String slon = cursor.getString(cursor.getColumnIndex("slon"));
				String slat = cursor.getString(cursor.getColumnIndex("slat"));
				String elon = cursor.getString(cursor.getColumnIndex("elon"));
				String elat = cursor.getString(cursor.getColumnIndex("elat"));
				String number = cursor
						.getString(cursor.getColumnIndex("number"));
				String yytime = cursor
						.getString(cursor.getColumnIndex("yytime"));
				String thank_tip = cursor.getString(cursor
						.getColumnIndex("thank_tip"));
				String remark = cursor
						.getString(cursor.getColumnIndex("remark"));
				String others = cursor
						.getString(cursor.getColumnIndex("others"));
				String mode = cursor.getString(cursor.getColumnIndex("mode"));
				String is_girl = cursor.getString(cursor
						.getColumnIndex("is_girl"));
				String h_id = cursor.getString(cursor.getColumnIndex("h_id"));
				String chartered_bus = cursor.getString(cursor
						.getColumnIndex("chartered_bus"));
				String p_status = cursor
						.getString(cursor.getColumnIndex("p_status"));
				String distances = cursor.getString(cursor
						.getColumnIndex("distances"));

				// An empty yytime maps to "-1" and any booking time to "0" in the constructor
				// argument built from it. The payment text and other constant arguments are
				// placeholders for values the table lacks.
				Order order = new Order(_id + "", time, "", start_place,
						end_place, "未支付", "0", "2", yytime.equals("") ? "-1" : "0", number, remark,
						thank_tip, yytime, p_status, slon, slat, elon, elat,
						chartered_bus, others, "", h_id, mode, is_girl, "",
						false, "", distances);

				// The id comparison is on strings, so order_id is turned into text the same way as
				// for the Order id.
				if (currentOrder != null) {
					if (!currentOrder.getId().equals(_id + ""))
						pendingOrders.add(order);
				} else {
					pendingOrders.add(order);
				}

			}
		}
		cursor.close();
	}

	/**
	 * Needs currentOrder to be non-null. It deletes the order's row, clears it and schedules the
	 * next order without touching the panel views.
	 */
	public void finishCurrentOrder() {
		deleteOrderFromDb(currentOrder.getId());
		currentOrder = null;

		scheduleNewOrderBroadcast();
	}

	/**
	 * The id is passed as a bound argument rather than joined into the SQL text. A non-existent id
	 * deletes nothing.
	 */
	public void deleteOrderFromDb(String id) {
		String sql = "delete from neworder where order_id=?";
		db.execSQL(sql, new Object[] { id });
	}

	/**
	 * Synchronized on the activity, so it does not interleave with showOrder or dispatchNextOrder
	 * rebuilding the queue.
	 */
	public synchronized void reloadOrders() {
		pendingOrders.clear();
		loadOrdersFromDb();
	}

	/**
	 * Request 1052 with result 1053 is a chosen refusal reason from TransparencyDialog. The
	 * countdown is paused before the refusal request is sent. Request 1068 with result 1069 is a
	 * passed face check, after which on-duty is requested.
	 */
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		if (request == 1052 && result == 1053) {
			orderPaused = true;

			if (currentOrder != null)
				orderApi.refuseOrder(this, currentOrder.getId(),
						data.getStringExtra("msg"));
		} else if (request == 1068 && result == 1069) {
			orderApi.setWorkState(this, "0");
		}
	}

	/**
	 * time is an epoch time in milliseconds, as text. An order created 100000 ms ago gives 100000
	 * >= 60000, so it counts as timed out. Long.parseLong throws on null or non-numeric text.
	 */
	public boolean isOrderTimedOut(String time) {
		return (System.currentTimeMillis() - Long.parseLong(time)) >= 60000;
	}

	// 从数据库取出下一个待处理订单并展示
	private synchronized void dispatchNextOrder() {
		// Called on a worker thread from NewOrderReceiver. The queue is rebuilt here, but the next
		// order is picked on the UI thread, which checks again that no order has been shown in the
		// meantime.
		reloadOrders();
		if (currentOrder == null) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Takes the head of the queue only when the panel is free and something is
					// queued. Otherwise the broadcast has no visible effect.
					if (currentOrder == null && pendingOrders.size() > 0) {
						currentOrder = pendingOrders.remove(0);
						SharedPreferences settins = getSharedPreferences(
								"setting", MODE_PRIVATE);
						if (settins.getInt("distance_mode", 0) == 0) {
							showOrder(currentOrder);
						} else if (settins.getInt("distance_mode", 0) == 1) {
							RoutePlanSearch search = RoutePlanSearch
									.newInstance();

							OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {

								@Override
								public void onGetWalkingRouteResult(
										WalkingRouteResult arg0) {

								}

								@Override
								public void onGetTransitRouteResult(
										TransitRouteResult arg0) {

								}

								@Override
								public void onGetMassTransitRouteResult(
										MassTransitRouteResult arg0) {

								}

								@Override
								public void onGetIndoorRouteResult(
										IndoorRouteResult arg0) {

								}

								@Override
								public void onGetDrivingRouteResult(
										final DrivingRouteResult result) {
									if (result == null
											|| result.error != SearchResult.ERRORNO.NO_ERROR) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (currentOrder != null)
													showOrder(currentOrder);
											}
										});
									}

									if (result.error == SearchResult.ERRORNO.NO_ERROR) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (currentOrder != null) {
													showOrderWithDistance(
															currentOrder,
															result.getRouteLines()
																	.get(0)
																	.getDistance() / 1000.0);
												}
											}
										});
									}
								}

								@Override
								public void onGetBikingRouteResult(
										BikingRouteResult arg0) {

								}

							};

							search.setOnGetRoutePlanResultListener(listener);

							// Same driving-distance path as in CountdownThread: from the driver's
							// last fix to the pickup coordinates as stored.
							PlanNode sNode = PlanNode.withLocation(new LatLng(
									latitude, longitude));
							PlanNode eNode = PlanNode
									.withLocation(new LatLng(
											Double.parseDouble(currentOrder
													.getStartLat()),
											Double.parseDouble(currentOrder
													.getStartLon())));

							search.drivingSearch((new DrivingRoutePlanOption())
									.from(sNode).to(eNode));
						}
					}
				}
			});
		}
	}

	/**
	 * Shows a notice bar for 8000 ms, then hides it, clears isShowingNotice and wakes one
	 * InformReceiver worker waiting on noticeLock.
	 */
	public void showInformNotice(final String content) {
		runOnUiThread(new Runnable() {
			public void run() {
				isShowingNotice = true;
				informLayout.setVisibility(View.VISIBLE);
				informText.setText(content);

				Handler handler = new Handler();
				// The Handler is created inside the UI-thread Runnable, so the hide step also runs
				// on the UI thread.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						informLayout.setVisibility(View.GONE);
						isShowingNotice = false;

						synchronized (noticeLock) {
							noticeLock.notify();
						}
					}
				}, 8000);
			}
		});
	}

	/**
	 * Draws the driver and pickup markers and starts a driving search to the pickup.
	 * routePlanListener then draws the route line between them. With no shown order it does
	 * nothing.
	 */
	private void showOrderRoute() {
		if (currentOrder != null) {
			// The driver's position is already bd09ll from the location option, so only the pickup
			// point below needs converting from common coordinates.
			LatLng sll = new LatLng(latitude, longitude);

			BitmapDescriptor bitmp1 = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_st);
			OverlayOptions option1 = new MarkerOptions().position(sll).icon(
					bitmp1);
			baiduMap.addOverlay(option1);

			LatLng ell = new LatLng(Double.parseDouble(currentOrder
					.getStartLat()), Double.parseDouble(currentOrder
					.getStartLon()));

			// Same COMMON-to-bd09ll conversion as in showOrder, so the marker and distance use one
			// coordinate system.
			ell = new CoordinateConverter()
					.from(CoordinateConverter.CoordType.COMMON).coord(ell)
					.convert();

			BitmapDescriptor bitmp2 = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_en);
			OverlayOptions option2 = new MarkerOptions().position(ell).icon(
					bitmp2);
			baiduMap.addOverlay(option2);

			PlanNode sNode = PlanNode.withLocation(sll);
			PlanNode eNode = PlanNode.withLocation(ell);
			routeSearch.drivingSearch((new DrivingRoutePlanOption()).from(sNode)
					.to(eNode));
		}
	}

	/**
	 * Keeps the screen bright while the activity holds the lock. The null check keeps it to a
	 * single held lock. ON_AFTER_RELEASE keeps the screen on a little longer after release.
	 */
	public void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, getClass()
					.getCanonicalName());
			wakeLock.acquire();
		}
	}

	/**
	 * Clears the field after release, so a later acquireWakeLock can create a new lock.
	 */
	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	private LocationManager locationManager;
	/**
	 * Updated on each satellite-status event with the counts of satellites above SNR 30 and above
	 * SNR 10 respectively.
	 */
	private int gpsFixCount = 0;// 信噪比大于30的卫星数
	private int gpsStrongCount = 0;// 信噪比大于10的卫星数

	/**
	 * GPS的状态变化监听
	 */
	private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		// Shows the weak-signal bar when fewer than 3 satellites exceed SNR 30 and fewer than 5
		// exceed SNR 10. It also updates gpsFixCount and gpsStrongCount. Other GPS events are only
		// logged.
		@Override
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				// 第一次定位
				Log.i("lh", "第一次定位");
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Log.i("lh", "卫星状态改变");
				// 获取当前状态
				GpsStatus gpsStatus = locationManager.getGpsStatus(null);
				// 获取卫星颗数的默认最大值
				int maxSatellites = gpsStatus.getMaxSatellites();
				// 创建一个迭代器保存所有卫星
				Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
						.iterator();
				int count = 0;
				int counSnr = 0;
				int counSnr_10 = 0;
				float snr;
				int coutSnrNo = 0;
				// Stops after maxSatellites + 1 satellites. With SNRs 35, 32, 12, 12, 8 the counts
				// are 2 and 4, so the weak-signal bar is shown; with 35, 32, 31 the first count is
				// 3 and it is hidden.
				while (iters.hasNext() && count <= maxSatellites) {
					GpsSatellite s = iters.next();
					count++;
					snr = s.getSnr();
					if (snr > 30) {
						counSnr = counSnr + 1;
					} else {
						coutSnrNo = coutSnrNo + 1;
					}
					if (snr > 10) {
						counSnr_10 = counSnr_10 + 1;
					}
				}
				// 信噪比大于30的卫星少于3颗且大于10的卫星少于5颗时提示信号弱
				if ((counSnr) >= 3 || counSnr_10 >= 5) {
					if (gpsLayout != null) {
						gpsLayout.setVisibility(View.GONE);
					}
				} else {
					if (gpsLayout != null) {
						gpsHintText.setText("当前GPS信号弱，位置更新可能延迟。");
						gpsLayout.setVisibility(View.VISIBLE);
					}
				}
				gpsFixCount = counSnr;
				gpsStrongCount = counSnr_10;
				break;
			case GpsStatus.GPS_EVENT_STARTED:
				// 定位启动
				Log.i("lh", "定位启动");
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				// 定位结束
				Log.i("lh", "定位结束");
				break;
			}
		}
	};
	/**
	 * Reacts to changes in the allowed location providers and shows or hides the GPS-off hint.
	 * Built with a null Handler, so onChange runs off the main thread. It uses locationManager,
	 * which initGpsListener assigns before registration.
	 */
	private final ContentObserver gpsSettingObserver = new ContentObserver(
			null) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			final boolean enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			runOnUiThread(new Runnable() {
				// Needed to do this on the main thread
				@Override
				public void run() {
					if (!enabled) {
						if (gpsLayout != null) {
							gpsHintText.setText("为了你准确的接单，请打开GPS功能");
							gpsLayout.setVisibility(View.VISIBLE);
						}
					} else {
						if (gpsLayout != null) {
							gpsLayout.setVisibility(View.GONE);
						}
					}
				}
			});
			System.out.println("gps enabled? " + enabled);
		}
	};

	/**
	 * Sets the GPS hint from the current provider state, then watches the provider setting so
	 * later toggles update the hint through gpsSettingObserver.
	 */
	protected void checkGpsStatus() {
		if (!AppUtils.isGpsEnabled(this)) {
			if (gpsLayout != null) {
				gpsHintText.setText("为了你准确的接单，请打开GPS功能");
				gpsLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (gpsLayout != null)
				gpsLayout.setVisibility(View.GONE);
		}
		// notifyForDescendants is false, so only changes to this exact settings URI are reported.
		getContentResolver().registerContentObserver(
				Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
				false, gpsSettingObserver);
	}

	/**
	 * Runs once a minute. It shows the connection bar while MQTT is down, restarts the trace if on
	 * duty and its service is not running, and restarts location if its service is not running.
	 */
	private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 判断mqtt是否连接
			if (!MqttService.isConnected()) {
				internetLayout.setVisibility(View.VISIBLE);
			} else {
				internetLayout.setVisibility(View.GONE);
			}
			// Here a missing work value defaults to "0", so a driver with no stored state counts
			// as on duty. locationListener defaults the same key to "1".
			if (userPrefs.getString("work", "0").equals("0")                  //上班状态下轨迹服务未运行则重启
					&& !AppUtils.isServiceRunning(context,
					"com.baidu.trace.LBSTraceService")) {
				traceClient.startTrace(trace);
			}
			// Starts the location service again when the named service is not found running.
			if (!AppUtils.isServiceRunning(context,
					"com.baidu.locSDK.test.timer1")) {
				locationService.start();
			}

		}
	};

	/**
	 * "no"/"yes" toggle the network bar. "mqtt_no"/"mqtt_yes", sent by locationListener, toggle
	 * its MQTT text, and "mqtt_yes" also hides the bar.
	 */
	private final BroadcastReceiver internetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getStringExtra("internet").equals("no")) {
				internetLayout.setVisibility(View.VISIBLE);
			} else if (intent.getStringExtra("internet").equals("yes")) {
				internetLayout.setVisibility(View.GONE);
			}
			if (intent.getStringExtra("internet").equals("mqtt_no")) {
				internetText.setVisibility(View.VISIBLE);
			} else if (intent.getStringExtra("internet").equals("mqtt_yes")) {
				internetText.setVisibility(View.GONE);
				internetLayout.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Monitor and flag shared by InformReceiver workers and showInformNotice to queue notices one
	 * at a time.
	 */
	public String noticeLock = "";
	public boolean isShowingNotice = false;

	/**
	 * 拒绝SVIP订单
	 */
	public void refuseSvipOrder() {
		// Refuses the shown SVIP order through a direct POST. A loading dialog covers the request,
		// and ret "200" closes the panel through cancelOrderUi(true), which speaks a confirmation.
		final Dialog dialog = AppUtils.createLoadingDialog(this, "努力获取数据中...");
		dialog.show();

		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		String sedId = sp.getString("id", "");
		String token = sp.getString("token", "");
		String auth = sp.getString("phone", "") + ":"
				+ sp.getString("password", "");

		// The Authorization header is HTTP Basic: the stored phone and password joined by a colon
		// and Base64-encoded without line breaks.
		String btoken = Base64.encodeToString(auth.getBytes(),
				Base64.NO_WRAP);
		// No request is sent when there is no shown order or its id is empty.
		if (currentOrder!=null&&!TextUtils.isEmpty(currentOrder.getId())) {
			String order_id = currentOrder.getId();
			OkHttpUtils
					.post()
					.url(AppConfig.getService() + "/sectiondr_v_1/order/svip_refuse")
					.addHeader("Authorization", "Basic " + btoken)
					.addParams("sed_id", sedId).addParams("token", token)
					.addParams("order_id", order_id).build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							dialog.dismiss();
							Toast.makeText(MainActivity.this, "数据请求异常", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(String response, int id) {
							try {
								dialog.dismiss();
								JSONObject json = new JSONObject(response);
								// Other replies show the server's msg field. A JSON parse error
								// only logs, after the dialog has already been dismissed.
								if (json.getString("ret").equals("200")) {
									cancelOrderUi(true);
								} else if (json.getString("msg") != null) {
									Toast.makeText(MainActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MainActivity.this, "数据请求异常", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * GPS搜星
	 */
	private void initGpsListener() {
		// locationManager must be assigned before checkGpsStatus registers gpsSettingObserver,
		// whose onChange reads it.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		checkGpsStatus();
		locationManager.addGpsStatusListener(gpsStatusListener);
	}
}
