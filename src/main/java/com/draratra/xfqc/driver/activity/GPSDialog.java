/*
 * Shows a dialog-style activity asking the user to turn on location. Confirm opens the system
 * location-source settings screen and closes the dialog, and cancel only closes it. The crash
 * reporter is registered in onCreate and unregistered in onDestroy.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.draratra.xfqc.R;
import com.pgyersdk.crash.PgyCrashManager;

/**
 * @ClassName: GPSDialog 
 * @Description: 判断开启GPS定位窗体
 */
public class GPSDialog extends Activity implements View.OnClickListener{
	//声明确认按钮
	private Button confirmButton;
	//声明取消按钮
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_dialog_gps);
		//实例化控件
		confirmButton = (Button) findViewById(R.id.btn_content_confirm);
		cancelButton = (Button) findViewById(R.id.btn_content_cancel);
		//给确定按钮点击事件
		confirmButton.setOnClickListener(this);
		//给取消按钮点击事件
		cancelButton.setOnClickListener(this);
		//注册蒲公英错误日志提交服务
		PgyCrashManager.register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//反注册蒲公英错误日志提交服务
		PgyCrashManager.unregister();
	}
	
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//开启GPS
		case R.id.btn_content_confirm:
			// The settings screen is started before finish, so the user lands there and this
			// dialog is not left beneath it on return.
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			finish();
			break;
		//取消则关闭窗体
		case R.id.btn_content_cancel:
			finish();
			break;
		}
	}
	
	
}
