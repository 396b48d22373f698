/*
 * Full-screen activity that blocks the app until the user either opens an update link or quits. It
 * shows the "content" extra as its text and sends the "url" extra to AppUtils.openUpdateUrl. The
 * back key is swallowed, so its two buttons are the only way out.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.util.AppUtils;
import com.pgyersdk.crash.PgyCrashManager;

/**
 * 强制更新的Dialog
 */
public class ForceUpdateDialog extends Activity implements View.OnClickListener {

	// 取消按钮
	private Button cancelButton;
	// 确认按钮
	private Button okButton;
	// 内容文本视图
	private TextView contentView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The translucent status bar flag is added only from KitKat on, because older versions do
		// not support it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.update_dialog);

		// 初始化视图
		initViews();

		contentView.setText(getIntent().getStringExtra("content"));

		TApplication.getInstance().addActivity(this);

		// 注册蒲公英崩溃反馈接收器
		PgyCrashManager.register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销蒲公英崩溃反馈
		PgyCrashManager.unregister();
	}

	private void initViews() {

		okButton = (Button) findViewById(R.id.btn_ok);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setText("\u9000\u51fa");

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		contentView = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// 结束启动页或主页并退出应用
			if(StartActivity.instance != null){
				StartActivity.instance.finish();
			} else {
				MainActivity.instance.finish();
			}
			System.exit(0);
			break;
		case R.id.btn_ok:
			// 打开更新网页
			AppUtils.openUpdateUrl(this, getIntent().getStringExtra("url"));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key here keeps this prompt from being dismissed; all other keys fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 屏蔽返回键
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
