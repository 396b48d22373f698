/*
 * Displays the driver's online queue as a list of strings. onCreate builds one list, items, and
 * passes it both to the StringListAdapter and to DriverApi.loadQueue. refreshList redraws the
 * ListView from the adapter. The screen closes from its close icon or when a showmain broadcast
 * with type 1 arrives, such as the one ReceivingOrderDialogActivity sends when its popup is
 * tapped.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.adapter.StringListAdapter;
import com.draratra.xfqc.driver.request.DriverApi;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 该页面为在线排队界面
 */
public class QueueActivity extends Activity implements View.OnClickListener {
	private DriverApi driverApi;
	private StringListAdapter adapter;
	private List<String> items;
	private ListView listView;
	private ImageView closeButton;
	private FinishReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queue);
		listView = (ListView)findViewById(R.id.listView);
		closeButton = (ImageView)findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
		driverApi = new DriverApi(this);
		items = new ArrayList<>();
		adapter = new StringListAdapter(this, items);
		View emptyView = findViewById(R.id.iv_ondata);
		// While the adapter reports no rows, the ListView hides itself and shows the iv_ondata
		// view instead.
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		driverApi.loadQueue(items);
		finishReceiver = new FinishReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver" +
				".showmain");
		// The receiver stays registered for the activity's whole life and is unregistered in
		// onDestroy.
		registerReceiver(finishReceiver, intentFilter);

		PgyCrashManager.register(this);
	}

	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		// Sets the static flag on MainActivity to true whenever this screen comes to the front;
		// nothing in this class sets it back to false.
		MainActivity.isForeground = true;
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

		PgyCrashManager.unregister();
	}

	class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type extra reads as 0 and is ignored; only type 1 finishes the screen.
			int type = intent.getIntExtra("type", 0);

			if (type == 1) {
				QueueActivity.this.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			finish();
			break;

		default:
			break;
		}
	}
}
