/*
 * Shows a two-button confirmation dialog as an activity. Confirm sets result code 1062 and closes,
 * so a caller that used startActivityForResult can detect it by that code. Cancel closes without
 * setting a result. The screen also closes on a "com.draratra.driver.showmain" broadcast with type
 * 1, through a receiver registered in onCreate and removed in onDestroy.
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

import com.draratra.xfqc.R;

/**
 * 提现Dialog
 */
public class CashDialog extends Activity implements View.OnClickListener {
    // 取消
    private Button cancelButton;
    // 确定
    private Button confirmButton;
    /**
     * Its registration and unregistration must stay paired across onCreate and onDestroy.
     */
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dialog_cash);
        cancelButton = (Button) findViewById(R.id.btn_content_cancel);
        confirmButton = (Button) findViewById(R.id.btn_content_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(finishReceiver);
    }

    /**
     * 点击区域响应
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // 确定
            case R.id.btn_content_confirm:
                // setResult must run before finish so that the code reaches the caller; the caller
                // has to compare against this same 1062.
                setResult(1062);
                finish();
                break;
            // 取消
            case R.id.btn_content_cancel:
                // No result is set here, so the caller receives the default
                // Activity.RESULT_CANCELED.
                finish();
                break;
        }
    }

    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without "type" defaults to 0 and does not close the dialog.
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                finish();
            }
        }
    }
}
