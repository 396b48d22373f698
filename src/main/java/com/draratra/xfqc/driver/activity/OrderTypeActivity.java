/*
 * Lists the order types a driver may accept, lets each one be ticked on or off, and submits the
 * ticked ids. The single orderTypes list is shared by the adapter and the DriverApi load, so the
 * list is built first, then the adapter, and then the load is started with both. Submit joins the
 * chosen ids and passes them to takeOrder; a "showmain" broadcast with type 1 closes the screen.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.adapter.OrderTypeAdapter;
import com.draratra.xfqc.driver.entity.OrderType;
import com.draratra.xfqc.driver.request.DriverApi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OrderTypeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button submitButton;
	private ImageView backButton;
	private ListView listView;
	private List<OrderType> orderTypes;
	private OrderTypeAdapter adapter;
	private DriverApi requestHelper;
	private FinishReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_type);
		// Must exist before initViews, since the adapter is created with this list object.
		orderTypes = new ArrayList<OrderType>();
		initViews();
		requestHelper = new DriverApi(this);
		// Receives both the list and the adapter, so loaded types can go into the list the adapter
		// draws from.
		requestHelper.loadAllowOrders(orderTypes, adapter);
		finishReceiver = new FinishReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(finishReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		submitButton = (Button) findViewById(R.id.btn_submit);
		backButton = (ImageView) findViewById(R.id.iv_back);
		adapter = new OrderTypeAdapter(this, orderTypes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}

	@Override
	protected void onResume() {
		MainActivity.isForeground = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes orderTypes, the same list the adapter was built on.
		OrderType type = orderTypes.get(position);
		if (type.isChoice()) {
			type.setChoice(false);
		} else {
			type.setChoice(true);
		}
		// The flag changes in place in the shared list; notifyDataSetChanged redraws the rows so
		// the new tick state shows.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_submit:
			String type = "";
			for (OrderType oType : orderTypes) {
				if (oType.isChoice()) {
					// Builds a comma list with no leading comma: ticked ids 3 and 7 give "3,7".
					// With nothing ticked, type stays "" and takeOrder is still called with it.
					type += type.equals("") ? oType.getId() : "," + oType.getId();
				}
			}
			requestHelper.takeOrder(type);
			break;
		}
	}

	class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			// A missing "type" extra reads as 0, so only type 1 closes the screen.
			if (type == 1) {
				finish();
			}
		}
	}
}
