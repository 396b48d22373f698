/*
 * Shows a driver's balance summary and four paged lists of money records, one per tab, and opens
 * the cash screen. A DriverApi helper is given this activity and loads the summary and list pages.
 * showMoneyInfo and the showFragmentNInfos and reloadFragmentNInfos methods take loaded data and
 * put it into the header views and the fragments. Tapping a tab moves the ViewPager, and each page
 * change resets that fragment's page counter to 1 and requests page one of its record type. Two
 * broadcast receivers, registered in onCreate and unregistered in onDestroy, close the screen or
 * reload the summary.
 */
package com.draratra.xfqc.driver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.adapter.ViewPagerAdapter;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.entity.MoneyInfo;
import com.draratra.xfqc.driver.fragment.MoneyInfoFragment;
import com.draratra.xfqc.driver.request.DriverApi;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import me.maxwin.view.XListView;

public class MoneyInfoActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private TextView hintText;
	private RadioButton radio0, radio1, radio2,radio3;
	private RadioButton indicator0, indicator1, indicator2,indicator3;
	private ViewPager viewPager;
	private ImageView backButton;
	private LinearLayout cashLayout;
	private MoneyInfoFragment fragment1, fragment2, fragment3,fragment4;
	private TextView allMoneyText, residualMoneyText, withdrawText, cashText;
	private DriverApi requestHelper;
	/**
	 * Withdrawal notice from the latest summary, passed on to CashActivity; it stays "" until
	 * showMoneyInfo first runs.
	 */
	private String hint = "";
	private FinishReceiver finishReceiver;
	private RefreshReceiver refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_info);
		// Views and fragments are created before the first requests, so the display methods below
		// have non-null fields to write to.
		initViews();
		requestHelper = new DriverApi(this);
		requestHelper.loadMoneySummary(this);
		// The opening load matches tab 0: record type "4", page 1, the same request that
		// onPageSelected(0) makes.
		requestHelper.loadMoneyList(this, "4", 1);
		TApplication.getInstance().addActivity(this);
		finishReceiver = new FinishReceiver();
		IntentFilter finishFilter = new IntentFilter("com.draratra.driver.showmain");
		// Both receivers must stay registered until onDestroy unregisters them; unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		registerReceiver(finishReceiver, finishFilter);
		refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver.moneyrefresh");
		registerReceiver(refreshReceiver, intentFilter);
		PgyCrashManager.register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		cashLayout = (LinearLayout) findViewById(R.id.ll_cash);
		cashLayout.setOnClickListener(this);
		residualMoneyText = (TextView) findViewById(R.id.tv_residualMoney);
		withdrawText = (TextView) findViewById(R.id.tv_withdraw);
		allMoneyText = (TextView) findViewById(R.id.tv_allMoney);
		cashText = (TextView) findViewById(R.id.tv_cash);
		hintText = (TextView) findViewById(R.id.tv_hint);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio0.setOnClickListener(this);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio1.setOnClickListener(this);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio2.setOnClickListener(this);
		radio3 = (RadioButton) findViewById(R.id.radio3);
		radio3.setOnClickListener(this);
		indicator0 = (RadioButton) findViewById(R.id.radio0_1);
		indicator1 = (RadioButton) findViewById(R.id.radio1_1);
		indicator2 = (RadioButton) findViewById(R.id.radio2_1);
		indicator3 = (RadioButton) findViewById(R.id.radio3_1);
		viewPager = (ViewPager) findViewById(R.id.ViewPager);

		// The second argument is the fragment's type (1 to 4) and the first is the tab index (0 to
		// 3); page(2, 3) looks up the tag "android:switcher:<pager id>:2".
		fragment1 = page(0, 1);
		fragment2 = page(1, 2);
		fragment3 = page(2, 3);
		fragment4 = page(3, 4);
		// Array order sets the pager positions that onClick and onPageSelected map to radio0
		// through radio3.
		Fragment[] fragment = { fragment1, fragment2, fragment3 ,fragment4};
		ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragment);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setOffscreenPageLimit(0);
	}

	/** The tab's page the system made again after a restart (the pager's tag names it), else a new one. */
	private MoneyInfoFragment page(int index, int type) {
		Fragment kept = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ViewPager + ":" + index);
		return kept != null ? (MoneyInfoFragment) kept : new MoneyInfoFragment(type);
	}

	public void showMoneyInfo(String residualMoney, String allMoney, String withdraw, String cash, String msg) {
		allMoneyText.setText(allMoney);
		residualMoneyText.setText(residualMoney);
		withdrawText.setText(withdraw);
		cashText.setText(cash);
		hintText.setText("关于提现：\n" + msg);
		// Stored without the "关于提现" prefix, so CashActivity gets only the notice text.
		hint = msg;
	}

	public void showFragment1Infos(MoneyInfo[] infos) {
		// Replace is used for a fresh first page; the reload methods below append the next page
		// and keep the earlier rows.
		fragment1.replaceMoneyInfos(infos);
	}

	public void showFragment3Infos(MoneyInfo[] infos) {
		fragment3.replaceMoneyInfos(infos);
	}
	
	public void showFragment4Infos(MoneyInfo[] infos) {
		fragment4.replaceMoneyInfos(infos);
	}
	
	public void showFragment2Infos(MoneyInfo[] infos) {
		fragment2.replaceMoneyInfos(infos);
	}

	public void reloadFragment1Infos(MoneyInfo[] infos) {
		fragment1.appendMoneyInfos(infos);
	}

	public void reloadFragment3Infos(MoneyInfo[] infos) {
		fragment3.appendMoneyInfos(infos);
	}
	
	public void reloadFragment4Infos(MoneyInfo[] infos) {
		fragment4.appendMoneyInfos(infos);
	}

	public void reloadFragment2Infos(MoneyInfo[] infos) {
		fragment2.appendMoneyInfos(infos);
	}

	public XListView getFragment1ListView() {
		return fragment1.getListView();
	}

	public XListView getFragment3ListView() {
		return fragment3.getListView();
	}
	
	public XListView getFragment4ListView() {
		return fragment4.getListView();
	}
	
	public XListView getFragment2ListView() {
		return fragment2.getListView();
	}

	public void loadPage(String type, int page) {
		// Passes the record type and page number straight to DriverApi; this class uses "4", "3",
		// "5" and "2" for tabs 0 to 3.
		requestHelper.loadMoneyList(this, type, page);
	}

	@Override
	protected void onResume() {
		// Sets the static flag shared with MainActivity; nothing in this class sets it back to
		// false.
		MainActivity.isForeground = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.radio0:
			// Checks the indicator directly, and setCurrentItem then triggers onPageSelected,
			// which checks it again and reloads the tab; tapping the tab already shown does not
			// fire onPageSelected, so that tab is not reloaded.
			indicator0.setChecked(true);
			viewPager.setCurrentItem(0);
			break;
		case R.id.radio1:
			indicator1.setChecked(true);
			viewPager.setCurrentItem(1);
			break;
		case R.id.ll_cash:
			Intent intent = new Intent(this, CashActivity.class);
			// Hands CashActivity the notice text from the latest summary.
			intent.putExtra("hint", hint);
			startActivity(intent);
			break;
		case R.id.radio2:
			indicator2.setChecked(true);
			viewPager.setCurrentItem(2);
			break;
		case R.id.radio3:
			indicator3.setChecked(true);
			viewPager.setCurrentItem(3);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PgyCrashManager.unregister();
		unregisterReceiver(finishReceiver);
		unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			// The counter is reset before page 1 is requested, so the fragment's paging starts
			// over with the new first page; after paging to page 3 on tab 0, returning to that tab
			// asks again for type "4", page 1.
			fragment1.page = 1;
			requestHelper.loadMoneyList(this, "4", 1);
			radio0.setChecked(true);
			indicator0.setChecked(true);
			break;
		case 1:
			fragment2.page = 1;
			requestHelper.loadMoneyList(this, "3", 1);
			radio1.setChecked(true);
			indicator1.setChecked(true);
			break;
		case 2:
			fragment3.page = 1;
			requestHelper.loadMoneyList(this, "5", 1);
			radio2.setChecked(true);
			indicator2.setChecked(true);
			break;
		case 3:
			fragment4.page = 1;
			requestHelper.loadMoneyList(this, "2", 1);
			radio3.setChecked(true);
			indicator3.setChecked(true);
			break;
		}
	}

	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (this != null) {
				// Reloads only the summary header; the list tabs keep their rows.
				requestHelper.loadMoneySummary(MoneyInfoActivity.this);
			}
		}
	}

	class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only an intent whose "type" int extra is 1 closes the screen; a missing extra reads
			// as 0 and is ignored.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				finish();
			}
		}
	}
}
