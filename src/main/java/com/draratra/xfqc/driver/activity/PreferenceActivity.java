/*
 * Edits a driver's order preference. The preference has a mode chosen by three radio buttons, a
 * number from 1 to 5 changed with minus and plus, a checkbox that disables the number and sends
 * "0", and start and end times from two time pickers. Choosing a mode shows or hides the number
 * and time sections. The confirm button turns the controls into four strings and passes them to
 * DriverApi.saveSettings. Placeholder time labels are sent as empty strings. A
 * "com.draratra.driver.showmain" broadcast with type 1 finishes the screen.
 */
package com.draratra.xfqc.driver.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.request.DriverApi;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PreferenceActivity extends FragmentActivity implements TextWatcher,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
        com.jzxiang.pickerview.c.a {

	public RadioButton radioByCount;
	public RadioButton radioByTime;
	public RadioButton radioCombined;
	public CheckBox meterCheckBox;
	public TextView numberText;
	public TextView startTimeText;
	public TextView endTimeText;
	private ImageView backView;
	private ImageView minusButton;
	private ImageView plusButton;
	private Button confirmButton;

	private LinearLayout rangeSetLayout;
	private LinearLayout rangeLayout;
	private LinearLayout yyTimeLayout;
	private TextView yyTimeText;
	private RadioGroup modeGroup;

	private TimePickerDialog startPicker;
	private TimePickerDialog endPicker;
	private ExitReceiver exitReceiver;
	// 定义保存偏好设置的对象
	private DriverApi settingsApi;

	/**
	 * The views are bound before DriverApi is created and asked to load settings.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);

		bindViews();
        settingsApi = new DriverApi(this);
		settingsApi.loadSettings();
		exitReceiver = new ExitReceiver();
		IntentFilter filter = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(exitReceiver, filter);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void bindViews() {
		radioByCount = (RadioButton) findViewById(R.id.radio1_0);
		radioByTime = (RadioButton) findViewById(R.id.radio1_1);
		radioCombined = (RadioButton) findViewById(R.id.radio1_2);
		modeGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		numberText = (TextView) findViewById(R.id.tv_number);
		startTimeText = (TextView) findViewById(R.id.tv_start_time);
		endTimeText = (TextView) findViewById(R.id.tv_end_time);
		minusButton = (ImageView) findViewById(R.id.iv_minus);
		backView = (ImageView) findViewById(R.id.iv_back);
		plusButton = (ImageView) findViewById(R.id.iv_plus);
		meterCheckBox = (CheckBox) findViewById(R.id.checkbox);
		rangeSetLayout = (LinearLayout) findViewById(R.id.ll_set_range);
		rangeLayout = (LinearLayout) findViewById(R.id.ll_range);
		yyTimeLayout = (LinearLayout) findViewById(R.id.ll_set_yytime);
		yyTimeText = (TextView) findViewById(R.id.tv_set_yytime);
		confirmButton = (Button) findViewById(R.id.bt_setting);

		// Both pickers are built the same way. The callback a(TimePickerDialog, long) tells them
		// apart by reference, so they must remain separate instances.
		startPicker = new TimePickerDialog.a()
				.a(Type.HOURS_MINS)
				.a(this)
				.c("选择时间")
				.a("不选择")
				.b("确定")
				.a(false)
				.a(getResources().getColor(R.color.theme_color))
				.b(getResources().getColor(R.color.black))
				.c(getResources().getColor(R.color.theme_color))
				.d(16)
				.a(System.currentTimeMillis()).a();
		endPicker = new TimePickerDialog.a()
				.a(Type.HOURS_MINS)
				.a(this)
				.c("选择时间")
				.a("不选择")
				.b("确定")
				.a(false)
				.a(getResources().getColor(R.color.theme_color))
				.b(getResources().getColor(R.color.black))
				.c(getResources().getColor(R.color.theme_color))
				.d(16)
				.a(System.currentTimeMillis()).a();

		meterCheckBox.setOnCheckedChangeListener(this);
		minusButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
		backView.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		startTimeText.setOnClickListener(this);
		// The text watchers on both time labels put the placeholder text back whenever a label
		// becomes empty.
		startTimeText.addTextChangedListener(this);
		endTimeText.setOnClickListener(this);
		endTimeText.addTextChangedListener(this);
		modeGroup.setOnCheckedChangeListener(this);
	}

	// 根据当前人数更新加减按钮的状态
	public void updateNumberButtons() {
		// Throws NumberFormatException if the label is not an integer. Values outside 1 to 5 leave
		// the buttons unchanged. Example: 4 plus one gives 5, which disables plus; 2 minus one
		// gives 1, which disables minus.
		int number = Integer.parseInt(numberText.getText().toString());
		numberText.setTextColor(getResources().getColor(R.color.black));
		if (number == 1) {
			minusButton.setEnabled(false);
			minusButton.setImageResource(R.drawable.icon_jian);
			plusButton.setEnabled(true);
			plusButton.setImageResource(R.drawable.icon_jia_one);
		} else if (1 < number && number < 5) {
			minusButton.setEnabled(true);
			minusButton.setImageResource(R.drawable.icon_jian_one);
			plusButton.setEnabled(true);
			plusButton.setImageResource(R.drawable.icon_jia_one);
		} else if (number == 5) {
			minusButton.setEnabled(true);
			minusButton.setImageResource(R.drawable.icon_jian_one);
			plusButton.setEnabled(false);
			plusButton.setImageResource(R.drawable.icon_jia);
		}
	}

	@Override
	protected void onResume() {
		MainActivity.isForeground = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// When checked, the number is greyed and both buttons are disabled. When unchecked, both
		// are re-enabled, then updateNumberButtons disables whichever one sits at a bound.
		if (isChecked) {
			numberText.setTextColor(getResources().getColor(R.color.lightgray));
			minusButton.setEnabled(false);
			minusButton.setImageResource(R.drawable.icon_jian);
			plusButton.setEnabled(false);
			plusButton.setImageResource(R.drawable.icon_jia);
		} else {
			numberText.setTextColor(getResources().getColor(R.color.black));
			minusButton.setEnabled(true);
			plusButton.setEnabled(true);
			updateNumberButtons();
		}
	}

	@Override
	public void onClick(View v) {
		// Parsed on every click, including back, so non-numeric label text throws before any case
		// runs.
		int number = Integer.parseInt(numberText.getText().toString());
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_minus:
			// Nothing here checks the 1 to 5 range; the disabled buttons keep the value in range.
			numberText.setText("" + (number - 1));
			updateNumberButtons();
			break;
		case R.id.iv_plus:
			numberText.setText("" + (number + 1));
			updateNumberButtons();
			break;
		case R.id.tv_start_time:
			startPicker.show(getSupportFragmentManager(), "month_day_hour_minute");
			break;
		case R.id.tv_end_time:
			endPicker.show(getSupportFragmentManager(), "month_day_hour_minute");
			break;
		case R.id.bt_setting:
			String lisen = "";
			String num = "";
			String starttime = "";
			String endtime = "";
			// Mode codes are "1" for count only, "2" for time only and "0" for both. Fields that
			// do not apply stay empty. If no radio is checked, all four strings stay empty.
			if (radioByCount.isChecked()) {
					lisen = "1";
					if (meterCheckBox.isChecked()) {
						num = "0";
					} else {
						num = numberText.getText().toString();
					}
			} else if (radioByTime.isChecked()) {
					lisen = "2";
					// The placeholder text means no bound was chosen, so an empty string is sent.
					if (!startTimeText.getText().toString().equals("从现在的时间")) {
						starttime = startTimeText.getText().toString();
					}
					if (!endTimeText.getText().toString().equals("到任意的时间")) {
						endtime = endTimeText.getText().toString();
					}
			} else if (radioCombined.isChecked()) {
					lisen = "0";
					if (meterCheckBox.isChecked()) {
						num = "0";
					} else {
						num = numberText.getText().toString();
					}
					if (!startTimeText.getText().toString().equals("从现在的时间")) {
						starttime = startTimeText.getText().toString();
					}
					if (!endTimeText.getText().toString().equals("到任意的时间")) {
						endtime = endTimeText.getText().toString();
					}
			}

			settingsApi.saveSettings(lisen, num, starttime, endtime);

			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Time mode shows only the time section, count mode shows only the number section, and
		// combined mode shows both.
		switch (checkedId) {
		case R.id.radio1_1:
			rangeSetLayout.setVisibility(View.GONE);
			rangeLayout.setVisibility(View.GONE);
			yyTimeLayout.setVisibility(View.VISIBLE);
			yyTimeText.setVisibility(View.VISIBLE);
			break;
		case R.id.radio1_0:
			rangeSetLayout.setVisibility(View.VISIBLE);
			rangeLayout.setVisibility(View.VISIBLE);
			yyTimeLayout.setVisibility(View.GONE);
			yyTimeText.setVisibility(View.GONE);
			break;
		case R.id.radio1_2:
			rangeSetLayout.setVisibility(View.VISIBLE);
			rangeLayout.setVisibility(View.VISIBLE);
			yyTimeLayout.setVisibility(View.VISIBLE);
			yyTimeText.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Setting the placeholder triggers this method again, but the label is then non-empty, so
		// the second call changes nothing.
		if (startTimeText.getText().toString().equals("")) {
			startTimeText.setText("从现在的时间");
		}
		if (endTimeText.getText().toString().equals("")) {
			endTimeText.setText("到任意的时间");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void a(TimePickerDialog timePickerView, long millseconds) {
		if (timePickerView == startPicker) {
			// A value of -1 restores the placeholder. Any other value is formatted as HH:mm in the
			// device's default time zone, so only the time of day is kept.
			if ((millseconds + "").equals("-1")) {
				startTimeText.setText("从现在的时间");
			} else {
				Date d = new Date(millseconds);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				startTimeText.setText(sdf.format(d));
			}
		} else if (timePickerView == endPicker) {
			if ((millseconds + "").equals("-1")) {
				endTimeText.setText("到任意的时间");
			} else {
				Date d = new Date(millseconds);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				endTimeText.setText(sdf.format(d));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate.
		unregisterReceiver(exitReceiver);
	}

	class ExitReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "type" extra reads as 0, so only an explicit 1 finishes the screen.
			int type = intent.getIntExtra("type",0);
			if (type == 1){
				finish();
			}
		}
	}
}
