/*
 * Lets the user choose between two options and returns the choice to the starting activity as a
 * result code, 1064 for the first button and 1065 for the second, then closes. A receiver for the
 * "showmain" broadcast, registered in onCreate and removed in onDestroy, closes the screen when
 * the intent's "type" extra is 1.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.draratra.xfqc.R;
import com.umeng.analytics.MobclickAgent;

public class NavigationActivity extends Activity implements View.OnClickListener{

	private ImageView closeButton;
	private Button oneButton,twoButton;
	private FinishReceiver finishReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		initViews();
		finishReceiver = new FinishReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(finishReceiver, intentFilter);
	}
	
	@Override  
    protected void onDestroy() {  
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
	
	private void initViews() {
		closeButton = (ImageView)findViewById(R.id.iv_close);
		oneButton = (Button)findViewById(R.id.btn_one);
		twoButton = (Button)findViewById(R.id.btn_two);
		closeButton.setOnClickListener(this);
		oneButton.setOnClickListener(this);
		twoButton.setOnClickListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		switch (view.getId()) {
		case R.id.btn_one:
			// The caller tells the two buttons apart by this result code; the close button
			// finishes without setResult, so the caller receives RESULT_CANCELED.
			setResult(1064);
			finish();
			break;
		case R.id.btn_two:
			setResult(1065);
			finish();
			break;
		case R.id.iv_close:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() { 
		super.onResume(); 
		// Marks the app as in the foreground through MainActivity's static flag.
		MainActivity.isForeground = true;
		MobclickAgent.onResume(this); 
	}
	
	class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			// A missing "type" extra reads as 0 and leaves the screen open.
			if (type == 1) {
				finish();
			}
		}
	}
}
