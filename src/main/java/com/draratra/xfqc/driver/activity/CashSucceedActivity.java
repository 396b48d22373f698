/*
 * Shows the result of a cash withdrawal using the "money", "type" and "user" extras of the
 * starting intent, and sends the user back to the main screen with a broadcast. onCreate builds
 * the views, adds the activity to the application object, and registers a receiver for the
 * "com.draratra.driver.showmain" action. The back button sends that same action with integer
 * "type" 1 and then finishes, so every receiver with the same type-1 check closes its activity
 * too. The receiver lives from onCreate until onDestroy unregisters it.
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
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

public class CashSucceedActivity extends Activity implements View.OnClickListener {

	private Button backButton;
	private TextView moneyOneText, moneyTwoText, payTypeText, userText;
	private FinishReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_succeed);
        initViews();
        TApplication.getInstance().addActivity(this);
        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, filter);
        PgyCrashManager.register(this);
    }

    private void initViews() {
        moneyOneText = (TextView) findViewById(R.id.tv_money_one);
        payTypeText = (TextView) findViewById(R.id.tv_pay_type);
        userText = (TextView) findViewById(R.id.tv_user);
        moneyTwoText = (TextView) findViewById(R.id.tv_money_two);
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        // The same "money" extra feeds both amount fields with different suffixes; if the extra is
        // absent, string concatenation prints the word null.
        moneyOneText.setText("￥"+getIntent().getStringExtra("money")+"元");
        moneyTwoText.setText("￥"+getIntent().getStringExtra("money")+"（元）");
        // The "type" extra must be present because equals is called on it; "0" picks the bank card
        // label, "1" the Alipay label, and any other value leaves the layout's text.
        if(getIntent().getStringExtra("type").equals("0")) {
            payTypeText.setText("银行卡账号");
        }else if(getIntent().getStringExtra("type").equals("1")) {
            payTypeText.setText("支付宝账号");
        }
        userText.setText(getIntent().getStringExtra("user"));
    }

    @Override
    protected void onResume() {
        // Sets MainActivity's static foreground flag on every resume; this activity's onPause does
        // not clear it.
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);// umengStatistics
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);// umengStatistics
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        PgyCrashManager.unregister();
    }

    @Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The type-1 broadcast also reaches this activity's own FinishReceiver, along with
                // every other activity registered for the action.
                Intent intent = new Intent("com.draratra.driver.showmain");
                intent.putExtra("type", 1);
                sendBroadcast(intent);
                finish();
                break;
            default:
                break;
        }
	}
    /**
     * Finishes only when the integer extra "type" is 1; a missing extra reads as 0 and is ignored.
     */
    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                finish();
            }
        }
    }

}
