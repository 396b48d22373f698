/*
 * Labels three buttons from the "one", "two" and "three" extras and acts on the Order in the
 * "order" extra. The close icon only finishes. The first button hands the order to
 * DriverApi.handleOrder and leaves the popup open. The second and third open the dialer with the
 * order's phone or the stored police number, then finish.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.request.DriverApi;
import com.umeng.analytics.MobclickAgent;

/**
 * Popup offering up to three actions for the order passed in the "order" extra. It closes on the
 * "com.draratra.driver.showmain" broadcast.
 */
public class XingfuContactActivity extends Activity implements View.OnClickListener {
	
	private ImageView closeImage;
	private Button buttonOne, buttonTwo, buttonThree;
	
	private FinishReceiver receiver;
	private DriverApi driverApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_xingfu);

		initViews();

		// The receiver is registered here and unregistered in onDestroy, so a close request still
		// arrives while the popup is paused; both calls swallow exceptions.
		receiver = new FinishReceiver();
		IntentFilter filter = new IntentFilter("com.draratra.driver.showmain");
		try {
			registerReceiver(receiver, filter);
		} catch (Exception e) {
		}

		driverApi = new DriverApi(this);
	}

	private void initViews() {

		closeImage = (ImageView) findViewById(R.id.iv_close);
		buttonOne = (Button) findViewById(R.id.btn_one);
		buttonTwo = (Button) findViewById(R.id.btn_two);
		buttonThree = (Button) findViewById(R.id.btn_three);

		closeImage.setOnClickListener(this);
		buttonOne.setOnClickListener(this);
		buttonTwo.setOnClickListener(this);
		buttonThree.setOnClickListener(this);
		
		// All three extras are expected; an empty string hides the button with GONE, and any other
		// text becomes its label.
		if (getIntent().getStringExtra("one").equals("")){
			buttonOne.setVisibility(View.GONE);
		} else {
			buttonOne.setText(getIntent().getStringExtra("one"));
		}
		
		if (getIntent().getStringExtra("two").equals("")){
			buttonTwo.setVisibility(View.GONE);
		} else {
			buttonTwo.setText(getIntent().getStringExtra("two"));
		}
		
		if (getIntent().getStringExtra("three").equals("")){
			buttonThree.setVisibility(View.GONE);
		} else {
			buttonThree.setText(getIntent().getStringExtra("three"));
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Order order = (Order) getIntent().getSerializableExtra("order");

		switch (v.getId()) {
		case R.id.iv_close:

			finish();
			break;
		case R.id.btn_one:

			driverApi.handleOrder(order);
			break;
		case R.id.btn_two:
			
			// ACTION_DIAL only fills the number into the dialer, so nothing is called until the
			// user confirms.
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + order.getPhone()));
			startActivity(intent);
			finish();
			break;
		case R.id.btn_three:

			// If "police_phone" was never stored in the "user" preferences, the default "" gives a
			// bare "tel:" URI.
			SharedPreferences sp = getSharedPreferences("user",
					MODE_PRIVATE);
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + sp.getString("police_phone", "")));
			startActivity(intent);
			finish();
			break;
		default:
			break;

		}

	}

	class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// type 1 asks this screen to close
			int type = intent.getIntExtra("type", 0);
			// A missing type reads as 0 and, like any value other than 1, leaves the popup open.
			if (type == 1) {
				finish();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is set on each resume; onPause here does not clear it.
		MainActivity.isForeground = true;
		MobclickAgent.onResume(this);
	}
}
