/*
 * Shows an order's start address, end address and cancel reason, all taken from the launching
 * intent. Either button passes the order's "id" extra to DriverApi.cancelOrder, with "1" for the
 * confirm button and "2" for the cancel button. A click does not close the screen; it closes when
 * a "com.draratra.driver.showmain" broadcast carries type 1. Until then, back presses are
 * swallowed.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.request.DriverApi;

/**
 * 确认取消订单
 */
public class ConfirmCancelDialog extends Activity implements View.OnClickListener {
    private Button cancelButton;
    private Button confirmButton;
    private TextView startPlaceText;
    private TextView endPlaceText;
    private TextView reasonText;
    private FinishReceiver receiver;
    private DriverApi driverApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dialog_confirm_cancel);
        cancelButton = (Button) findViewById(R.id.btn_content_cancel);
        confirmButton = (Button) findViewById(R.id.btn_content_confirm);
        startPlaceText = (TextView) findViewById(R.id.tv_startPlace);
        endPlaceText = (TextView) findViewById(R.id.tv_endPlace);
        reasonText = (TextView) findViewById(R.id.tv_reason);
        startPlaceText.setText(getIntent().getStringExtra("start_addr"));
        endPlaceText.setText(getIntent().getStringExtra("end_addr"));
        reasonText.setText("取消原因：" + getIntent().getStringExtra("messages"));
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Stays registered for the whole life of the activity and is removed in onDestroy.
        receiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(receiver, intentFilter);
        driverApi = new DriverApi(this);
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
                // There is no finish() here, so the screen stays open until the showmain broadcast
                // with type 1 arrives.
                driverApi.cancelOrder(getIntent().getStringExtra("id"), "2");
                break;
            case R.id.btn_content_confirm:
                driverApi.cancelOrder(getIntent().getStringExtra("id"), "1");
                break;
        }
    }


    /**
     * 不包括虚拟按键部分在内的窗口区域的触摸事件。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reports every touch that no child view handled as consumed.
        return true;
    }

    /**
     * 窗口区域的按键点击事件。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so the dialog can only be answered through its two buttons; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
