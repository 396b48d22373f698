/*
 * Fare entry screen for an order. It shows the order's start and end places, keeps the fare field
 * between 0 and 1000 with at most two decimals, and passes the fare through ConfirmDialog before
 * DriverApi submits it. The order arrives as the serializable "order" extra and must be present,
 * because onCreate and bindViews read it at once. The text-watcher callbacks rewrite the field
 * themselves, which re-enters the watcher until the text passes. A "com.draratra.driver.showmain"
 * broadcast with int extra "type" 1 closes the screen; the receiver is registered in onCreate and
 * released in onDestroy.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.request.DriverApi;
import com.umeng.analytics.MobclickAgent;

public class TaxiMeterActivity extends Activity implements TextWatcher,
        View.OnClickListener {

    public EditText fareInput;
    public Order order;
    private TextView startPlaceView;
    private TextView endPlaceView;
    private Button cashButton;
    private Button alreadyButton;
    private ImageView backView;
    private ImageView contactView;
    private TaxiMeterFinishReceiver finishReceiver;
    private FrameLayout moreLayout;
    private TextView moreView;

    private DriverApi orderApi;

    private LinearLayout complainLayout;
    private LinearLayout helpLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (Order) getIntent().getSerializableExtra("order");
        setContentView(R.layout.activity_taxi_meter);
        orderApi = new DriverApi(this);
        bindViews();
        startPlaceView.setText(order.getStartPlace());
        endPlaceView.setText(order.getEndPlace());

        // refuseOrder is sent with the order id as soon as the screen opens, before any fare is
        // entered.
        orderApi.refuseOrder(order.getId());

        finishReceiver = new TaxiMeterFinishReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "com.draratra.driver.showmain");
        registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void bindViews() {
        fareInput = (EditText) findViewById(R.id.et_car_fare);
        startPlaceView = (TextView) findViewById(R.id.tv_start_place);
        endPlaceView = (TextView) findViewById(R.id.tv_end_place);
        contactView = (ImageView) findViewById(R.id.iv_contact);
        cashButton = (Button) findViewById(R.id.btn_cash);
        alreadyButton = (Button) findViewById(R.id.btn_already);
        backView = (ImageView) findViewById(R.id.iv_back);
        moreLayout = (FrameLayout) findViewById(R.id.rl_more);
        moreView = (TextView) findViewById(R.id.tv_more);
        complainLayout = (LinearLayout) findViewById(R.id.ll_complain);
        helpLayout = (LinearLayout) findViewById(R.id.ll_help);

        contactView.setOnClickListener(this);
        backView.setOnClickListener(this);
        alreadyButton.setOnClickListener(this);
        cashButton.setOnClickListener(this);
        fareInput.addTextChangedListener(this);
        moreView.setOnClickListener(this);
        complainLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);

        // When the order's others value is "1", the "already" button is hidden and cash is the
        // only confirm path.
        if (order.getOthers().equals("1")) {
            alreadyButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (moreLayout.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    protected void onResume() {
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 小数点后最多保留两位
        if (s.toString().contains(".")) {
            // Cuts the text to two digits after the point. Example: "12.345" has length 6 and the
            // point at index 2, so 6-1-2=3 exceeds 2 and the text becomes "12.34". The cursor is
            // moved to the end because setText resets it.
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 3);
                fareInput.setText(s);
                fareInput.setSelection(s.length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Drops the last character when the text is a lone ".", parses above 1000, or parses to 0.
        // For example, "1001" becomes "100" and "0" becomes empty. Because setText runs this check
        // again, the text keeps shrinking until it passes.
        if (!s.toString().equals("")) {
            if (s.toString().equals(".")
                    || Double.parseDouble(s.toString()) > 1000
                    || Double.parseDouble(s.toString()) == 0) {
                String shortened = s.toString().substring(0, s.toString().length() - 1);
                fareInput.setText(shortened);
                fareInput.setSelection(shortened.length());
            }

        }

    }

    @Override
    public void onClick(View v) {
        // One intent serves every branch. REORDER_TO_FRONT brings an existing instance of the
        // target to the front instead of stacking a new one.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_cash:
                startConfirm(2);
                break;
            case R.id.btn_already:
                startConfirm(1);
                break;
            case R.id.iv_contact:
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + order.getPhone()));
                startActivity(intent);
                break;
            case R.id.tv_more:
                if (moreLayout.getVisibility() == View.GONE) {
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    moreLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_complain:
                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                intent.setAction(Intent.ACTION_DIAL);
                // Dials the "police_phone" saved in the "user" preferences, or a bare "tel:" when
                // none is stored.
                intent.setData(Uri.parse("tel:" + sp.getString("police_phone", "")));
                startActivity(intent);
                break;
            case R.id.ll_help:
                intent.setClass(this, HelpingActivity.class);
                intent.putExtra("or_id", order.getId());
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    /**
     * Closes with result code 1060. startConfirm uses this when the field is empty but shows a
     * hint.
     */
    public void finishWithResult() {
        setResult(1060);
        finish();
    }

    /**
     * type is 1 for the "already" button and 2 for cash, and is passed on as a string. A non-empty
     * fare opens ConfirmDialog with request 1066. An empty field with a non-empty hint closes with
     * 1060. An empty field with no hint only shows a toast.
     */
    private void startConfirm(int type) {
        if (!fareInput.getText().toString().equals("")) {
            Intent intent = new Intent(TaxiMeterActivity.this,
                    ConfirmDialog.class);
            intent.putExtra("money", fareInput.getText().toString());
            intent.putExtra("type", type + "");
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 1066);
        } else {
            if (fareInput.getHint() != null
                    && !fareInput.getHint().toString().equals("")) {
                finishWithResult();
            } else {
                Toast.makeText(TaxiMeterActivity.this, "输入的车费不能为空", Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }

    // 确认车费后提交
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ConfirmDialog answers 1067 when the fare is accepted. The payment type comes back in its
        // result intent, and the fare is read again from the field.
        if (requestCode == 1066
                && resultCode == 1067) {
            orderApi.submitTaxiMoney(
                    data.getStringExtra("type"),
                    order.getId(),
                    fareInput.getText().toString());
        }
    }

    class TaxiMeterFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only type 1 closes the screen. A missing extra reads as 0 and is ignored.
            if (intent.getIntExtra("type", 0) == 1) {
                finish();
            }
        }
    }
}
