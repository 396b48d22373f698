/*
 * Full-screen map with the live traffic layer and the device's position. startLocation sets up a
 * LocationClient that reports a fix every 2000 ms to MyLocationListener. The listener moves the
 * location marker on each fix and centres the camera on the first fix only. The map view follows
 * the activity through onResume, onPause and onDestroy. The same "showmain" broadcast with type 1
 * closes the screen.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

public class TrafficActivity extends Activity {

	MapView mapView;
	BaiduMap baiduMap;
	LocationClient locationClient;

	private ImageView backView;

	public MyLocationListener locationListener = new MyLocationListener();

	private TrafficFinishReceiver finishReceiver;

	/**
	 * Cleared by the first fix, so later fixes update the marker without moving the camera.
	 */
	boolean firstFix = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic);

		mapView = (MapView) findViewById(R.id.vw_map);
		backView = (ImageView) findViewById(R.id.iv_back);

		backView = (ImageView) findViewById(R.id.iv_back);
		startLocation();
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Adds this screen to the application's activity list.
		TApplication.getInstance().addActivity(this);
		finishReceiver = new TrafficFinishReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.draratra.driver.showmain");
		registerReceiver(finishReceiver, intentFilter);
		PgyCrashManager.register(this);
	}

	/**
	 * mapView must already be bound, since the map comes from it. The "bd09ll" coordinate type is
	 * Baidu's own latitude/longitude system, so fixes can go to the Baidu map without conversion.
	 */
	public void startLocation() {
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		baiduMap.setTrafficEnabled(true);
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// Interval between location requests, in milliseconds.
		int span = 2000;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		locationClient.setLocOption(option);
		locationClient.start();

	}

	@Override
	protected void onPause() {
		mapView.onPause();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Updates are stopped before the map is torn down. Any exception from removing the
		// listener is ignored so the rest of the cleanup still runs.
		locationClient.stop();
		try {
			locationClient.unRegisterLocationListener(locationListener);
		} catch (Exception e) {
		}
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		PgyCrashManager.unregister();
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		MainActivity.isForeground = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	class TrafficFinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				finish();
			}
		}
	}

	// 定位监听
	public class MyLocationListener implements BDLocationListener {
		private LatLng latLng;

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Skips null fixes and any fix that arrives while mapView is null.
			if (location == null || mapView == null) {
				return;
			}
			// The heading is the fixed value 100, not a sensor reading.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			if (firstFix) {
				firstFix = false;
				latLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				Log.e("----------", "------ll-----" + latLng);
				MapStatus.Builder builder = new MapStatus.Builder();
				// Zoom 18 gives a street-level view around the first fix.
				builder.target(latLng).zoom(18.0f);
				baiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));

			}

		}
	}

}
