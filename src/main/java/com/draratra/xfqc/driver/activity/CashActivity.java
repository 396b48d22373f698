/*
 * Lets the driver choose where to withdraw money. Tapping the 支付宝 row opens CashInfoActivity with
 * type 0, and tapping the bank card row opens it with type 1. The hint line shows the "hint"
 * extra. A FinishReceiver closes the screen when a "com.draratra.driver.showmain" broadcast
 * carries type 1; it is registered in onCreate and removed in onDestroy.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 提现方式选择界面
 */
public class CashActivity extends Activity implements
        View.OnClickListener {
    // 支付宝点击区域：布局
    private View alipayLayout;
    // 银行卡点击区域：布局
    private View backcardLayout;
    // 底部提示
    private TextView hintText;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private FinishReceiver finishReceiver;

    private View backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);

        alipayLayout = findViewById(R.id.ll_cash_alipay);
        backcardLayout = findViewById(R.id.ll_cash_backcard);

        hintText = (TextView) findViewById(R.id.tv_hint);

        backIcon = findViewById(R.id.iv_back);

        alipayLayout.setOnClickListener(this);
        backcardLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        // Adds this screen to TApplication's activity list.
        TApplication.getInstance().addActivity(this);

        hintText.setText(getIntent().getStringExtra("hint"));

        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, intentFilter);

        PgyCrashManager.register(this);
    }

    @Override
    protected void onResume() {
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

    /**
     * 点击区域响应
     */
    public void onClick(View v) {
        // The intent is built before the switch but is started only by the two account rows.
        Intent intent = new Intent(this, CashInfoActivity.class);
        // If a CashInfoActivity instance already exists in the task, it is brought forward instead
        // of a new one being created. In that case it gets the new intent through onNewIntent, and
        // its getIntent() still returns the intent it was created with.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_cash_alipay:    // 点击了支付宝
                // Type 0 and type 1 are the values CashInfoActivity checks to choose its layout
                // and account kind.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.ll_cash_backcard:    // 点击了银行卡
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }
    }

    /**
     * Closes this screen only when the broadcast's "type" extra is 1; a missing extra reads as 0.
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
