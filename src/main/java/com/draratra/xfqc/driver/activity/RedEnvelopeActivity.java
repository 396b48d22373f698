/*
 * Shows a red-envelope prompt whose amount comes from the redEnvelopeMoney string extra. The
 * amount stays hidden until the receive image is tapped. Then the receive image is hidden and the
 * amount and the confirm image appear. Close and confirm both pass this activity to
 * TApplication.finishActivity instead of calling finish directly.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;

public class RedEnvelopeActivity extends Activity implements View.OnClickListener {
	private LinearLayout moneyLayout;
	private ImageView receiveButton;
	private ImageView confirmButton;
	private TextView moneyText;
	private String money = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_envelope);
		TApplication.getInstance().addActivity(this);
		money = getIntent().getStringExtra("redEnvelopeMoney");
		TextView redEnvelopInfo = (TextView)findViewById(R.id.tv_red_evelope_msg);
		moneyLayout = (LinearLayout)findViewById(R.id.ll_mat_msg_money);
		moneyText = (TextView)findViewById(R.id.tv_red_evelope_msg_money);
		receiveButton = (ImageView)findViewById(R.id.iv_red_enve_receive);
		confirmButton = (ImageView)findViewById(R.id.iv_red_enve_confirm);
		ImageView closeButton = (ImageView)findViewById(R.id.iv_red_envelope_close);
		
		// Hidden at start so that the amount only appears after the user taps receive.
		moneyLayout.setVisibility(View.GONE);
		closeButton.setOnClickListener(this);
		receiveButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_red_envelope_close:
			TApplication.getInstance().finishActivity(this);
			break;
		case R.id.iv_red_enve_receive:
			receiveButton.setVisibility(View.GONE);
			moneyLayout.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
			// money was read from the extra in onCreate. If that extra is absent it is null, and
			// the TextView then shows empty text.
			moneyText.setText(money);
			break;
		case R.id.iv_red_enve_confirm:
			TApplication.getInstance().finishActivity(this);
			break;
		}
		
	}

}
