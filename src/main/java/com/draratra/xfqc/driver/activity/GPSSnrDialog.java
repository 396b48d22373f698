/*
 * Shows a dialog-style activity warning of a weak GPS signal, closed by its single confirm button.
 * The boolean extra snrGpsPara selects the wording. When it is true, the title and content are
 * replaced with the end-of-fare message; otherwise the texts set in the layout stay.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.pgyersdk.crash.PgyCrashManager;

/**
 * @ClassName: GPSSnrDialog 
 * @Description: GPS信号弱时的提示窗体
 */
public class GPSSnrDialog extends Activity implements View.OnClickListener{
	private TextView titleView;
	private TextView contentView;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_dialog_gps_snr);
		//实例化控件
		titleView = (TextView) findViewById(R.id.tv_gps_snr_title);
		contentView = (TextView) findViewById(R.id.tv_gps_snr_content);
		confirmButton = (Button) findViewById(R.id.btn_content_confirm);
		//是否为结束计价时的提示
		boolean snrEnd = getIntent().getBooleanExtra("snrGpsPara", false);
		if(snrEnd){
			titleView.setText("当前GPS信号弱，暂不能结束计价");
			contentView.setText("为了您能准确的结束计费，请稍后重试或行驶到其他地段");
		}
		//给确定按钮点击事件
		confirmButton.setOnClickListener(this);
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
		//确定则关闭窗体
		case R.id.btn_content_confirm:
			finish();
			break;
		}
	}
	
	
}
