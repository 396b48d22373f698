/*
 * Shows a dialog-styled screen whose message comes from the "msg" extra and whose button label can
 * be replaced through the "btn" extra. The button only closes the screen. onDestroy always
 * broadcasts "com.draratra.driver.orderlistrefresh", however the screen was closed.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;

/**
 * 取消订单操作提示Dialog
 */
public class CancelOrderDialog extends Activity implements View.OnClickListener {
    private TextView messageText;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dialog_cancel_order);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        messageText = (TextView) findViewById(R.id.tv_message);
        if (getIntent() != null) {
            messageText.setText(getIntent().getStringExtra("msg"));
            // When "btn" is absent, the label set in the layout stays.
            if (getIntent().getStringExtra("btn") != null) {
                confirmButton.setText(getIntent().getStringExtra("btn"));
            }
        }
        confirmButton.setOnClickListener(this);

        // Adds this screen to the application-wide activity list that TApplication keeps.
        TApplication.getInstance().addActivity(this);

        // Paired with the unregister call in onDestroy.
        PgyCrashManager.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PgyCrashManager.unregister();

        // 刷新订单列表
        // Sent whenever this dialog is destroyed, whether it was closed by the button, the back
        // key or the system.
        sendBroadcast(new Intent("com.draratra.driver.orderlistrefresh"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                finish();
                break;
        }
    }

}
