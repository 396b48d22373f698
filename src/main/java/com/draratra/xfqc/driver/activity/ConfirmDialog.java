/*
 * Asks the driver to confirm an amount taken from the "money" extra. Confirm returns result code
 * 1067 with the caller's "type" extra copied back, and cancel finishes without setting a result. A
 * showmain broadcast with type 1 closes it the same way as the other dialogs.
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

/**
 * 确认
 */
public class ConfirmDialog extends Activity implements View.OnClickListener {
    private Button cancelButton;
    private Button confirmButton;
    private TextView moneyText;
    private FinishReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dialog_confirm);
        cancelButton = (Button) findViewById(R.id.btn_content_cancel);
        confirmButton = (Button) findViewById(R.id.btn_content_confirm);
        moneyText = (TextView) findViewById(R.id.tv_money);
        moneyText.setText(getIntent().getStringExtra("money"));
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        receiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_content_cancel:
                // Finishing without setResult leaves the result at RESULT_CANCELED.
                finish();
                break;
            case R.id.btn_content_confirm:
                Intent intent = new Intent();
                // The type string is echoed back unchanged, and a null type stays null. The caller
                // has to compare against 1067, since RESULT_OK is never set here.
                intent.putExtra("type", getIntent().getStringExtra("type"));
                setResult(1067, intent);
                finish();
                break;
        }
    }

    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type reads as 0, so only type 1 closes the dialog.
            if (intent.getIntExtra("type", 0) == 1) {
                finish();
            }
        }
    }
}
