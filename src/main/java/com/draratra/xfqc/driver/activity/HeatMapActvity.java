/*
 * Shows a Baidu map with the driver's position and a heat map of trip start points fetched from
 * the server. Each onStart calls startLocation, which replaces the LocationClient, starts a
 * location request handled by HeatMapLocationListener and runs loadHeatData on a worker thread.
 * The parsed points are added to the map back on the UI thread. The first location fix recentres
 * and zooms the map, and later fixes only move the position marker. onDestroy stops the client and
 * releases the map, and the showmain receiver with type 1 closes the page.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.HeatMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.util.HttpUtil2;
import com.draratra.xfqc.driver.util.JsonUtil;
import com.draratra.xfqc.driver.util.AppConfig;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HeatMapActvity extends Activity {
	MapView mapView;
	BaiduMap baiduMap;
	private ImageView backImage;//返回控件
	private LatLng currentLatLng;//当前位置坐标
	/**
	 * Written by the loading thread and read on the UI thread; each successful load replaces it
	 * with a new list.
	 */
	private List<LatLng> points;
	private HeatMap heatMap;
	private HeatMapFinishReceiver finishReceiver;
	LocationClient locationClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heat);
		mapView=(MapView)findViewById(R.id.vw_map);
		
		backImage=(ImageView)findViewById(R.id.iv_back);
		backImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//点击返回则结束本页面
				finish();
			}    					
		});
		
		//获得TApplication对象
		TApplication.getInstance().addActivity(this);
		//实例化结束本页面广播接收者对象，并注册广播接收者
		finishReceiver=new HeatMapFinishReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(finishReceiver, intentFilter);
		//注册蒲公英错误日志提交服务
		PgyCrashManager.register(this);
	}
	

	/**
	 * Needs mapView from onCreate, and baiduMap is first assigned here, so the listener and
	 * loadHeatData depend on this running first.
	 */
	public void startLocation(){
		baiduMap=mapView.getMap(); 
		// The map starts zoomed out at level 5; the first fix later zooms to 18 on the driver.
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(5));
		baiduMap.setMyLocationEnabled(true);
        //注册监听函数
        if (locationClient != null) // the client of an earlier start
            locationClient.stop();
        locationClient = new LocationClient(this);
        // The listener is the field created with the activity, so every new client reports to the
        // same object and shares its firstFix flag.
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回经纬度坐标类型
        option.setScanSpan(0);//设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);//gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//需要POI结果
        option.setIgnoreKillProcess(false);//stop时不忽略结束定位进程
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);//不使用GPS仿真结果
        //设置定位参数
        locationClient.setLocOption(option);
        //启动获取位置
        locationClient.start();
        //加载热力图数据
        loadHeatData();
	}
	
	public void loadHeatData(){
		new Thread(){
			@Override
			public void run() {
				// The request carries the saved id as sed_id and the token; a missing key is sent
				// as an empty string.
				SharedPreferences sp=getSharedPreferences("user", Context.MODE_PRIVATE);
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				try {
					params.add(new BasicNameValuePair("sed_id",sp.getString("id", "")));
					params.add(new BasicNameValuePair("token", sp.getString("token", "")));
					
					// This runs on the worker thread because the call blocks; an IOException skips
					// parsing and jumps to the timeout toast.
					String result=HttpUtil2.postForm(HeatMapActvity.this,AppConfig.getService() + "/sectiondr_v_1/index/hot",600, params);
					
					// Any ret other than "200" skips parsing and leaves points as it was.
					if(JsonUtil.getJsonString(HeatMapActvity.this, result, "ret").equals("200")){
						String[] heatdata=JsonUtil.parseJsonArray(JsonUtil.getJsonString(HeatMapActvity.this, result, "data"));
						points = new ArrayList<LatLng>();
						for (int i=0;i<heatdata.length;i++) {
							String heat=heatdata[i];
							System.out.println(heat);
							String start_lonlat=JsonUtil.getJsonString(HeatMapActvity.this, heat, "start_lonlat");
							// Each start_lonlat is split on a comma, the first part taken as
							// latitude and the second as longitude; "30.5,114.3" gives
							// LatLng(30.5, 114.3) before conversion.
							String startLat=start_lonlat.split(",")[0];
							double startlongitude=Double.valueOf(start_lonlat.split(",")[1]);
							double startlatitude=Double.valueOf(startLat);
							LatLng ll=new LatLng(startlatitude,startlongitude);
							// Each point is converted from COMMON coordinates to the map's
							// coordinate type before it is added.
							CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON);
							converter.coord(ll);
							ll=converter.convert();
							points.add(ll);
						}
					}
					
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							// An unset or empty list is skipped, so no heat map is built from it.
							if (points != null && !points.isEmpty()) {
								heatMap=new HeatMap.Builder().data(points).build();
								baiduMap.addHeatMap(heatMap);
							}
						}
						
					});
				} catch (IOException e) {
					// After the toast the thread sleeps ten seconds and then ends; nothing here
					// retries the load.
					showTimeout();
					try {
						sleep(10000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				
			}
		}.start();
	}
	
	public void showTimeout(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				Toast.makeText(HeatMapActvity.this, "服务器响应超时", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	protected void onStart() {
		// onStart runs each time the page becomes visible again. Every run stops the last
		// LocationClient, builds a new one and loads and adds the heat data again.
		startLocation();
		super.onStart();
	}
	
	public void onPause() {
		super.onPause();
		mapView.onPause();
		//反注册友盟页面统计服务
    	MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		//停止定位
		locationClient.stop(); 
		baiduMap.setMyLocationEnabled(false); 
		mapView.onDestroy();
		//取消注册结束本页面广播接收者
		unregisterReceiver(finishReceiver);
		//反注册蒲公英错误日志提交服务
		PgyCrashManager.unregister();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		mapView.onResume();
		//设置应用处于前台
		MainActivity.isForeground=true;
		//注册友盟页面统计服务
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	//广播接收者，接收发送广播结束本页面
	class HeatMapFinishReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type",0);
			if(type==1){
				finish();
			}
		}
	}
	
	//百度地图接口回调方法
	public class HeatMapLocationListener implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			//mapView 销毁后不在处理新接收的位置
			if (location == null || mapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
			.accuracy(location.getRadius())
			// 此处设置开发者获取到的方向信息，顺时针0-360
			.direction(100).latitude(location.getLatitude())
			.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);	
			// firstFix is never set back to true, so only the first fix of this activity moves the
			// camera, even after onStart creates new clients.
			if (firstFix) {				
				firstFix = false;
				LatLng ll = null;
				//获得定位位置的纬度
				Double cLatiude=location.getLatitude();
				//获得定位位置的经度
				Double cLongitude=location.getLongitude();
				//封装经度纬度
				ll = new LatLng(cLatiude, cLongitude);
				currentLatLng=ll;
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(currentLatLng).zoom(18.0f);
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			}
		}
	
	}
	
	/**
	 * Created when the activity is constructed, before onCreate, so it already exists when
	 * startLocation registers it.
	 */
	public HeatMapLocationListener locationListener=new HeatMapLocationListener();
	boolean firstFix = true;
}
