/*
 * Translucent dialog-style activity whose layout and result codes depend on the int extra "type".
 * Type 0 asks a plain yes or no and returns 1055 or 1056 together with the launching intent. Type
 * 1 asks for a reason from a radio group and returns 1053 with the reason text in "msg". The
 * static instance field points at the live dialog until it is destroyed.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;

public class TransparencyDialog extends Activity implements View.OnClickListener {

	public static TransparencyDialog instance;

	private Button confirmButton;
	private Button cancelButton;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar flag exists from KitKat (API 19) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (getIntent().getIntExtra("type", 0) == 0) {
			setContentView(R.layout.item_dialog_no_content);
			confirmButton = (Button) findViewById(R.id.btn_content_confirm);
			cancelButton = (Button) findViewById(R.id.btn_content_cancel);
			confirmButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			// other为"1"时确认按钮不可点击
			if (getIntent().getStringExtra("other").equals("1")) {
				confirmButton
						.setBackgroundResource(R.drawable.btn_radius_notclick);
				confirmButton.setClickable(false);
			}
		} else if (getIntent().getIntExtra("type", 0) == 1) {

			setContentView(R.layout.item_dialog_content);
			confirmButton = (Button) findViewById(R.id.btn_content_confirm);
			cancelButton = (Button) findViewById(R.id.btn_content_cancel);
			radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
			confirmButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
		}
		instance = this;
		TApplication.getInstance().addActivity(TransparencyDialog.this);
		PgyCrashManager.register(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_content_confirm:
			if (getIntent().getIntExtra("type", 0) == 0) {
				setResult(1055, getIntent());
				finish();
			} else if (getIntent().getIntExtra("type", 0) == 1) {
				// If no button is checked, the id matches no case and msg stays "".
				int index = radioGroup.getCheckedRadioButtonId();
				String msg = "";
				switch (index) {
				case R.id.radio0:
					msg = "车上乘客已满";
					break;
				case R.id.radio1:
					msg = "汽车出现故障";
					break;
				case R.id.radio2:
					msg = "其他";
					break;
				default:
					break;
				}
				Intent intent = getIntent();
				intent.putExtra("msg", msg);
				setResult(1053, intent);
				finish();
			}
			break;
		case R.id.btn_content_cancel:
			if (getIntent().getIntExtra("type", 0) == 0) {
				setResult(1056, getIntent());
				finish();
			} else if (getIntent().getIntExtra("type", 0) == 1) {
				// Type 1 cancel closes without setting a result, so the caller receives the
				// default canceled result.
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PgyCrashManager.unregister();
		// Clears the static reference only if a newer dialog has not already replaced it.
		if (instance == this) {
			instance = null;
		}
	}

}
