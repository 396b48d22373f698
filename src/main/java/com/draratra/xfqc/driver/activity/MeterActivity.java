/*
 * Shows the fare breakdown of a finished trip and lets the driver confirm it, take cash, call the
 * passenger or the complaint line, or ask for help. All figures arrive as string extras and the
 * order as a serialized Order, which onCreate reads without null checks, so the caller must supply
 * them. Confirming calls DriverApi.finishOrder, while the cash path goes through CashDialog and,
 * on its 1062 result, DriverApi.transferOrder. A broadcast with type 1 closes the screen, and the
 * public finishWithResult closes it with result 1058.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.request.DriverApi;
import com.umeng.analytics.MobclickAgent;

public class MeterActivity extends Activity implements View.OnClickListener {
    private TextView allMoneyText;
    private TextView startMoneyText;
    private TextView distanceText;
    private TextView distanceMoneyText;
    private TextView timeText;
    private TextView timeMoneyText;
    private TextView thankTipText;
    private TextView startPlaceText;
    private TextView endPlaceText;
    private TextView moreText;
    private Button alreadyButton;

    private FinishReceiver finishReceiver;
    private ImageView backImage;
    private ImageView contactImage;
    private FrameLayout moreLayout;
    private LinearLayout tipLayout;
    private LinearLayout cashLayout;
    private LinearLayout complainLayout;
    private LinearLayout helpLayout;
    private View cashView;

    private Order order;

    private DriverApi orderController;
    /**
     * Taken from the isAllowCash extra; false whenever the extra is missing.
     */
    private boolean allowCash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter);
        allMoneyText = (TextView) findViewById(R.id.tv_all_money);
        startMoneyText = (TextView) findViewById(R.id.tv_start_money);
        distanceText = (TextView) findViewById(R.id.tv_distance);
        timeText = (TextView) findViewById(R.id.tv_time);
        timeMoneyText = (TextView) findViewById(R.id.tv_time_money);
        distanceMoneyText = (TextView) findViewById(R.id.tv_distance_money);
        startPlaceText = (TextView) findViewById(R.id.tv_start_place);
        endPlaceText = (TextView) findViewById(R.id.tv_end_place);
        moreText = (TextView) findViewById(R.id.tv_more);
        thankTipText = (TextView) findViewById(R.id.tv_thank_tip);
        backImage = (ImageView) findViewById(R.id.iv_back);
        contactImage = (ImageView) findViewById(R.id.iv_contact);
        alreadyButton = (Button) findViewById(R.id.btn_already);
        moreLayout = (FrameLayout) findViewById(R.id.rl_more);
        cashLayout = (LinearLayout) findViewById(R.id.ll_cash);
        cashView = findViewById(R.id.view_cash);
        complainLayout = (LinearLayout) findViewById(R.id.ll_complain);
        helpLayout = (LinearLayout) findViewById(R.id.ll_help);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        allMoneyText.setText(getIntent().getStringExtra("money"));
        startMoneyText.setText(getIntent().getStringExtra("start_price"));
        // The mileage and minute extras are wrapped in labels for kilometres and minutes; the
        // money extras are shown as given.
        distanceText.setText("里程数（" + getIntent().getStringExtra("lmileage") + "公里）");
        distanceMoneyText.setText(getIntent().getStringExtra("lengthCosts"));
        timeText.setText("时长费（" + getIntent().getStringExtra("time") + "分钟）");
        timeMoneyText.setText(getIntent().getStringExtra("tmoney"));
        order = (Order) getIntent().getSerializableExtra("order");
        allowCash = getIntent().getBooleanExtra("isAllowCash", false);
        startPlaceText.setText(order.getStartPlace());
        endPlaceText.setText(order.getEndPlace());
        // The tip row hides only for the exact string 0.00; a value such as 0 would still be
        // shown.
        if (order.getThankTip().equals("0.00")) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
            thankTipText.setText(order.getThankTip());
        }

        // Pay type 1 hides the cash option and relabels the confirm button to ask the driver to
        // confirm the fare.
        if(order.getPayType().equals("1")){
            cashLayout.setVisibility(View.GONE);
            cashView.setVisibility(View.GONE);
            alreadyButton.setText("确认车费");
        }
        // Checked after the pay type, so cash is hidden if either condition holds.
        if (!allowCash) {
            cashView.setVisibility(View.GONE);
            cashLayout.setVisibility(View.GONE);
        }
        moreText.setOnClickListener(this);
        contactImage.setOnClickListener(this);
        alreadyButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        cashLayout.setOnClickListener(this);
        complainLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);

        orderController = new DriverApi(this);
        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, intentFilter);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes close the open more panel.
        if (moreLayout.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.GONE);
        }
        // Returning false leaves the touch unconsumed.
        return false;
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
    public void onClick(View v) {
        Intent intent = new Intent();
        // Built once for all cases; only the dial, cash and help branches use it.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_more:
                if (moreLayout.getVisibility() == View.GONE) {
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    moreLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_already:
                // Both pay types confirm the same way, through finishOrder.
                if(order.getPayType().equals("1")){
                    confirmOrder();
                }else{
                    confirmOrder();
                }
                break;
            case R.id.iv_contact:
                // ACTION_DIAL opens the dialer with the passenger number filled in rather than
                // placing the call.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + order.getPhone()));
                startActivity(intent);
                break;
            case R.id.ll_cash:
                intent.setClass(this, CashDialog.class);
                // 1061 ties the dialog's result back to onActivityResult.
                startActivityForResult(intent, 1061);
                break;
            case R.id.ll_complain:
                SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
                intent.setAction(Intent.ACTION_DIAL);
                // The complaint number comes from the police_phone entry in the user preferences;
                // when it is absent the dialer opens with no number.
                intent.setData(Uri.parse("tel:" + sp.getString("police_phone", "")));
                startActivity(intent);
                break;
            case R.id.ll_help:
                intent.setClass(this, HelpingActivity.class);
                intent.putExtra("or_id", order.getId());
                startActivity(intent);
                break;
        }
    }

    public void confirmOrder() {
        // Sends only the order id; the rest of the fare data on screen is not sent.
        orderController.finishOrder(order.getId());
    }

    public void finishWithResult() {
        // 1058 is the result code a caller started for result will see when this screen closes.
        setResult(1058);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1061 is the cash dialog request, 1062 its confirming result
        if (requestCode == 1061 && resultCode == 1062) {
            // Only a confirmed cash dialog transfers the order; cancelling it leaves the order
            // untouched.
            orderController.transferOrder(order.getId());
        }
    }
}
