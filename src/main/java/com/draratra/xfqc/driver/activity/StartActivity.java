/*
 * Launch screen. It starts the MQTT service, asks DriverApi for a version check, and then routes
 * to the guide, face login, automatic login or the login screen. onCreate sets driverApi and
 * settingPrefs, and navigateNext and onActivityResult both read them, so those two may only run
 * after onCreate took its normal branch. The public static instance field lets other classes reach
 * the running screen.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.util.AppUtils;
import com.draratra.xfqc.driver.service.MqttService;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends Activity {

	public static StartActivity instance;

	private DriverApi driverApi;
	private SharedPreferences settingPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the task is only being brought back to the front, this new copy closes at once
		// instead of repeating the startup sequence.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			setContentView(R.layout.activity_start);
			instance = StartActivity.this;
			startMqtt();
			driverApi = new DriverApi(this);
			settingPrefs = getSharedPreferences("setting", MODE_PRIVATE);
			driverApi.checkVersion(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void startMqtt() {
		MqttService.start(getApplicationContext());
	}

	private SharedPreferences versionPrefs;
	private Intent nextIntent;

	/**
	 * Picks the next screen. If the stored "versionName" differs from the current one, or none is
	 * stored, which reads as "", the user goes to GuideActivity once and the current version is
	 * saved. Otherwise, saved phone and password with both face flags on open FaceActivity after
	 * 3000 ms. Saved credentials without those flags are handed to driverApi.login, and this
	 * method starts no screen itself. Missing credentials lead to LoginActivity. Guide and login
	 * screens open after 1000 ms.
	 */
	public void navigateNext() {
		versionPrefs = getSharedPreferences("version", MODE_PRIVATE);
		Handler handler = new Handler();
		nextIntent = new Intent();
		if (!versionPrefs.getString("versionName", "").equals(
				AppUtils.getVersionName(this))) {
			nextIntent.setClass(this, GuideActivity.class);
			SharedPreferences.Editor editor = versionPrefs.edit();
			editor.putString("versionName", AppUtils.getVersionName(this));
			editor.commit();
		} else {
			SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
			if (!sp.getString("phone", "").equals("")
					&& !sp.getString("password", "").equals("")) {
				if (settingPrefs.getBoolean("face", false) && settingPrefs.getBoolean("face_login", false)) {
					final Intent faceIntent = new Intent(StartActivity.this,
							FaceActivity.class);
					faceIntent.putExtra("type", "login");
					faceIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivity(faceIntent);
							finish();
						}
					}, 3000);
					// Returns early so the shared 1000 ms navigation at the end does not also
					// fire.
					return;
				} else {
					driverApi.login(true, sp.getString("phone", ""),
							sp.getString("password", ""), false);
					return;
				}
			} else {
				nextIntent.setClass(this, LoginActivity.class);
			}
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(nextIntent);
				finish();
			}
		}, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 1068, result 1069 repeats the version check and result 1070 closes the
		// launch screen. Any other result is ignored.
		if (requestCode == 1068
				&& resultCode == 1069) {
			driverApi.checkVersion(true);
		} else if (requestCode == 1068
				&& resultCode == 1070) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PgyCrashManager.unregister();
	}
}
