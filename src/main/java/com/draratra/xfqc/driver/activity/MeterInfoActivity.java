/*
 * Shows the fare rule for an order as a panel that any touch dismisses. onCreate passes itself and
 * the Order extra to DriverApi.fetchTaxiFeeRule, and the public showFees writes the starting price
 * and the per-minute, per-kilometre and long-distance rates into four labels. A broadcast with
 * type 1 also closes it.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.request.DriverApi;
import com.umeng.analytics.MobclickAgent;

public class MeterInfoActivity extends Activity {
    private TextView startMoneyText;
    private TextView allTimeText;
    private TextView allMileageText;
    private TextView allLongText;
    private FinishReceiver finishReceiver;

    private DriverApi orderController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_info);
        initViews();
        orderController = new DriverApi(this);
        // The activity itself is passed, so the fetched rule can be written back through the
        // public showFees.
        orderController.fetchTaxiFeeRule(this, (Order) getIntent().getSerializableExtra("order"));
        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child consumes closes the panel, and returning true consumes it.
        finish();
        return true;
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
    }

    @Override
    protected void onResume() {
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);
        super.onResume();
    }

    private void initViews() {
        startMoneyText = (TextView) findViewById(R.id.tv_start_money);
        allTimeText = (TextView) findViewById(R.id.tv_all_time);
        allMileageText = (TextView) findViewById(R.id.tv_all_mileage);
        allLongText = (TextView) findViewById(R.id.tv_all_long);
    }

    /**
     * Each value is inserted into a fixed label; for example a start_money of 10 becomes a
     * starting price of 10 yuan, and long_much is the kilometre threshold above which the
     * long-distance rate applies.
     */
    public void showFees(String start_money,String all_time,String all_mileage,String all_long,String long_much){
        startMoneyText.setText("起步价"+start_money+"元");
        allTimeText.setText("时长费（N*￥"+all_time+"/分钟）");
        allMileageText.setText("里程费（N*￥"+all_mileage+"/公里）");
        allLongText.setText("远途费（N*￥"+all_long+"/公里）（"+long_much+"公里以上）");
    }

    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type reads as 0, so only an explicit type of 1 closes this screen.
            if (intent.getIntExtra("type", 0) == 1) {
                finish();
            }
        }
    }
}
