/*
 * Settings screen for face login. It reads the "face" and "face_login" flags from the "setting"
 * preferences to decide which rows are visible and whether the switch starts checked. Tapping
 * create deletes any stored face for the phone user, then opens FaceActivity in add mode. The try
 * and reset rows open FaceActivity in verify and update mode. Toggling the switch, or receiving
 * the refresh broadcast that FaceActivity sends after a completed add, calls
 * DriverApi.saveFaceLogin. enableFaceLogin and disableFaceLogin update the views and write the
 * flags.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.aip.face.AipFace;
import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.util.AppUtils;
import com.draratra.xfqc.driver.util.JsonUtil;
import com.draratra.xfqc.point.SwitchButton;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 人脸识别功能设置页面
 */
public class FaceFunctionActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ImageView backView;

	private FinishReceiver finishReceiver;
	private RefreshReceiver refreshReceiver;

	/**
	 * Holds the "setting" preferences with the face and face_login flags; the phone number is read
	 * from the separate "user" preferences instead.
	 */
	private SharedPreferences settings;

	private Button createButton;
	private LinearLayout createLayout;
	private LinearLayout tryLayout;
	private View tryView;
	private LinearLayout resetLayout;
	private View resetView;


	private SwitchButton faceSwitch;

	// 后台业务逻辑对象
	private DriverApi business;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_function);

		settings = getSharedPreferences("setting", MODE_PRIVATE);

		business = new DriverApi(this);

		backView = (ImageView) findViewById(R.id.iv_back);

		createLayout = (LinearLayout) findViewById(R.id.ll_create);
		tryLayout = (LinearLayout) findViewById(R.id.ll_try);
		tryView = findViewById(R.id.ll_try_view);
		resetLayout = (LinearLayout) findViewById(R.id.ll_reset);
		resetView = findViewById(R.id.ll_reset_view);

		faceSwitch = (SwitchButton) findViewById(R.id.switchButton);

		// The face flag hides the create row once a face has been recorded; enableFaceLogin is the
		// only code here that sets the flag to true.
		if(settings.getBoolean("face", false)){
			createLayout.setVisibility(View.GONE);
		} else {
			createLayout.setVisibility(View.VISIBLE);
		}

		if(settings.getBoolean("face_login", false)){
			tryLayout.setVisibility(View.VISIBLE);
			tryView.setVisibility(View.VISIBLE);
			resetLayout.setVisibility(View.VISIBLE);
			resetView.setVisibility(View.VISIBLE);

			// The switch is restored before its listener is attached below, so restoring the saved
			// state does not call saveFaceLogin.
			faceSwitch.setChecked(true);
		} else {
			tryLayout.setVisibility(View.GONE);
			tryView.setVisibility(View.GONE);
			resetLayout.setVisibility(View.GONE);
			resetView.setVisibility(View.GONE);

			faceSwitch.setChecked(false);
		}

		backView.setOnClickListener(this);
		createButton = (Button) findViewById(R.id.btn_create);
		createButton.setOnClickListener(this);
		tryLayout.setOnClickListener(this);
		resetLayout.setOnClickListener(this);
		faceSwitch.setOnCheckedChangeListener(this);

		//注册finishReceiver
		finishReceiver = new FinishReceiver();
		// Two receivers are registered here and both are unregistered in onDestroy; the pairs must
		// stay matched, or unregisterReceiver will fail.
		IntentFilter filter = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(finishReceiver, filter);

		// 添加刷新广播接收者
		refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.xfqc.Refresh");
		registerReceiver(refreshReceiver, intentFilter);

		// 注册蒲公英崩溃反馈接收器
		PgyCrashManager.register(this);
	}

	@Override
	protected void onResume() {
		// 设置显示在表面的Activity
		MainActivity.isForeground = true;

		// 友盟统计
		MobclickAgent.onResume(this);

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
		unregisterReceiver(refreshReceiver);

		// 注销蒲公英崩溃反馈
		PgyCrashManager.unregister();
	}

	@Override
	public void onClick(View view) {
		// One intent is built for every click; REORDER_TO_FRONT brings an existing FaceActivity
		// forward instead of stacking a new one.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		switch (view.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.btn_create:
				// 初始化人脸信息
				initFaceUser(TApplication.aipFace);
				break;
			case R.id.ll_reset:
				intent.setClass(FaceFunctionActivity.this, FaceActivity.class);
				intent.putExtra("type", "update");
				startActivity(intent);
				break;
			case R.id.ll_try:
				intent.setClass(FaceFunctionActivity.this, FaceActivity.class);
				intent.putExtra("type", "verify");
				startActivity(intent);
				break;
		}
	}

	/**
	 * Clears the phone user's face record off the UI thread, then starts FaceActivity in add mode.
	 * The add flow therefore begins from an empty record.
	 */
	public void  initFaceUser(final AipFace client){
		final Dialog dialog = AppUtils.createLoadingDialog(this, "\u6b63\u5728\u521d\u59cb\u5316...");
		dialog.show();

		final String phone = getSharedPreferences("user", MODE_PRIVATE).getString("phone", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject res = client.deleteUser(phone);
				// Only an error other than code 216612 counts as failure; a success, or that code,
				// both go on to open the add screen.
				if(res.toString().contains("error_code")
						&& !JsonUtil.getJsonString(FaceFunctionActivity.this, res.toString(), "error_code").equals("216612")){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							Toast.makeText(FaceFunctionActivity.this, "\u521d\u59cb\u5316\u5931\u8d25,\u8bf7\u91cd\u8bd5..", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.setClass(FaceFunctionActivity.this, FaceActivity.class);
							intent.putExtra("type", "add");
							startActivity(intent);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * The listener is detached while the switch is set, so the change does not call saveFaceLogin
	 * again; it is reattached afterwards.
	 */
	public void enableFaceLogin(){
		faceSwitch.setOnCheckedChangeListener(null);
		faceSwitch.setChecked(true);
		// 设置完成之后重新打开监听
		faceSwitch.setOnCheckedChangeListener(this);

		tryLayout.setVisibility(View.VISIBLE);
		tryView.setVisibility(View.VISIBLE);
		resetLayout.setVisibility(View.VISIBLE);
		resetView.setVisibility(View.VISIBLE);
		createLayout.setVisibility(View.GONE);

		// Both flags are written together with commit, so the next onCreate hides the create row
		// and shows the try and reset rows.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("face", true);
		editor.putBoolean("face_login", true);
		editor.commit();

	}

	/**
	 * Hides the try and reset rows and clears only face_login; the face flag, the create row and
	 * the switch keep their current state.
	 */
	public void disableFaceLogin(){
		SharedPreferences.Editor editor = settings.edit();

		tryLayout.setVisibility(View.GONE);
		tryView.setVisibility(View.GONE);
		resetLayout.setVisibility(View.GONE);
		resetView.setVisibility(View.GONE);

		editor.putBoolean("face_login", false);
		editor.commit();
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
		// Every toggle sends "1" as the first value and "1" or "0" for on or off to DriverApi.
		if(state){
			business.saveFaceLogin(this, "1", "1");
		} else {
			business.saveFaceLogin(this, "1", "0");
		}
	}

	/**
	 * Handles the refresh broadcast that FaceActivity sends after two successful adds, by sending
	 * the same enable request that the switch would send.
	 */
	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			business.saveFaceLogin(FaceFunctionActivity.this, "1", "1");
		}
	}

	class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only an int extra "type" equal to 1 closes this screen; a missing extra reads as 0
			// and is ignored.
			int type = intent.getIntExtra("type", 0);
			if(type == 1){
				finish();
			}
		}

	}
}
