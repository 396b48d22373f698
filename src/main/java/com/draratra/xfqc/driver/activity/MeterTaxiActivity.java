/*
 * Shows a fare rule, read from the "price_rule" intent extra as a JSON string, as labelled text
 * rows in a window that one image button closes. onCreate binds the views first and then fills
 * them in showPriceRule, so every field is found before any text is set. onResume and onPause
 * report page and session timing to Umeng analytics in matching pairs.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MeterTaxiActivity extends Activity implements View.OnClickListener {

	private ImageView iv_close;
	private TextView tv_start_money, tv_all_time, tv_all_mileage, all_long, start_peak, end_peak, hight_unit_Price,
			hight_unit_time, day_time, night_time, night_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meter_taxi);
		// initViews has to run before showPriceRule, because each setText there targets a field
		// that stays null until findViewById fills it.
		initViews();
		// 显示计价规则
		showPriceRule();
	}

	// 实例化控件
	private void initViews() {
		iv_close = (ImageView) findViewById(R.id.iv_close);
		tv_start_money = (TextView) findViewById(R.id.tv_start_money);
		tv_all_time = (TextView) findViewById(R.id.tv_all_time);
		tv_all_mileage = (TextView) findViewById(R.id.tv_all_mileage);
		all_long = (TextView) findViewById(R.id.all_long);
		start_peak = (TextView) findViewById(R.id.start_peak);
		end_peak = (TextView) findViewById(R.id.end_peak);
		hight_unit_Price = (TextView) findViewById(R.id.hight_unit_Price);
		hight_unit_time = (TextView) findViewById(R.id.hight_unit_time);
		day_time = (TextView) findViewById(R.id.day_time);
		night_time = (TextView) findViewById(R.id.night_time);
		night_price = (TextView) findViewById(R.id.night_price);

		// 为控件添加点击事件
		iv_close.setOnClickListener(this);
	}

	// 触摸事件一律视为已处理
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true marks every unhandled touch as consumed, so Activity's default handling,
		// which can finish the activity when a touch lands outside its window, does not run.
		return true;
	}

	// 显示计价规则
	public void showPriceRule() {
		try {
			String price_rule = getIntent().getStringExtra("price_rule");
			// Each getString throws JSONException when its key is absent. The rows are set in
			// order, so a missing key stops the method at that row: earlier rows stay filled and
			// later rows keep their layout text.
			JSONObject jsonObject = new JSONObject(price_rule);
			// Values are shown exactly as the JSON holds them, with no number formatting;
			// start_price "10" and start_mileage "3" give 起步价10元（含3公里）.
			tv_start_money.setText("起步价" + jsonObject.getString("start_price") + "元（含"
					+ jsonObject.getString("start_mileage") + "公里）");
			tv_all_time.setText("时长费（" + jsonObject.getString("price_per_minute") + "元/分钟）");
			tv_all_mileage.setText("里程费（" + jsonObject.getString("price_per_kilometer") + "元/公里）");
			Log.e("tyl", "long_start_mileage=" + jsonObject.getString("long_start_mileage"));
			Log.e("tyl", "long_per_kilometer=" + jsonObject.getString("long_per_kilometer"));
			all_long.setText("远途费（起步价:" + jsonObject.getString("long_start_mileage") + "元+每公里单价:"
					+ jsonObject.getString("long_per_kilometer") + "元）");
			start_peak.setText("早高峰时段：" + jsonObject.getString("morning_peak_time"));
			end_peak.setText("晚高峰时段：" + jsonObject.getString("evening_peak_time"));
			hight_unit_Price.setText("高峰时段每公里单价：" + jsonObject.getString("peak_price_per_kilometer"));
			hight_unit_time.setText("高峰时段每分钟单价：" + jsonObject.getString("peak_price_per_minute"));
			day_time.setText("白天价格开始时间：" + jsonObject.getString("day_start_time"));
			night_time.setText("夜间价格开始时间：" + jsonObject.getString("night_start_time"));
			night_price.setText("夜间每公里单价：" + jsonObject.getString("night_price_per_kilometer"));
		} catch (JSONException e) {
			// The exception is only logged, so the window still opens with whatever rows were
			// filled before the failure.
			Log.e("tyl", "JSONException=" + e.getMessage());
			e.printStackTrace();
		}

	}

	// 所有控件的点击事件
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

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getPackageName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		// These calls close the page and session begun in onResume; both sides use the package
		// name as the page name, so the pair matches.
		MobclickAgent.onPageEnd(getPackageName());
		MobclickAgent.onPause(this);
	}

}
