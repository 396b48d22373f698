/*
 * Offers two ways to reach the phone number of the Order passed in the "order" extra: the phone
 * dialer or ChatActivity. Both paths finish this screen once the next one is started. The screen
 * also closes on a showmain broadcast with type 1, and it reports resume and pause to
 * MobclickAgent.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.entity.Order;
import com.umeng.analytics.MobclickAgent;

/**
 * 联系人
 */
public class ContactActivity extends Activity implements View.OnClickListener {
    private ImageView closeView;
    private Button callButton;
    private Button chatButton;
    private FinishReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initViews();
        // Registered here and removed in onDestroy, so the broadcast can close the screen at any
        // point while it exists.
        receiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(receiver, intentFilter);
    }


    private void initViews() {
        closeView = (ImageView) findViewById(R.id.iv_close);
        callButton = (Button) findViewById(R.id.btn_one);
        chatButton = (Button) findViewById(R.id.btn_two);
        closeView.setOnClickListener(this);
        callButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Kept paired with the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The Order is read on every click, including close, though only the call and chat
        // branches use it.
        Order order = (Order) getIntent().getSerializableExtra("order");
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_one:
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call itself.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + order.getPhone()));
                startActivity(intent);
                // Finishing right after startActivity takes this screen off the back stack, so
                // going back from the dialer or chat skips it.
                finish();
                break;
            case R.id.btn_two:
                intent.setClass(this, ChatActivity.class);
                intent.putExtra("phone", order.getPhone());
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the shared static flag on MainActivity; nothing in this class clears it.
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);
    }

    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type reads as 0, so only type 1 closes the screen.
            if (intent.getIntExtra("type", 0) == 1) {
                finish();
            }
        }
    }
}
