/*
 * Handles one withdrawal, either to a 支付宝 account (intent type 0) or to a bank card (type 1).
 * onCreate picks the matching layout and calls DriverApi.loadBankInfo with this activity. The
 * public methods showUnboundState, setWithdrawEnabled and setContentTexts adjust the screen from
 * account data. This activity is also the TextWatcher for the amount field, which keeps at most
 * two decimals and a value above 0 and at most 10000. The cash button calls requestWithdraw.
 * Closing or pressing back broadcasts "com.draratra.driver.moneyrefresh".
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.request.DriverApi;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 账户信息界面（对应不同提现类型）：要提现多少钱？
 */
public class CashInfoActivity extends Activity implements
        TextWatcher, // 输入框实时监听 
        View.OnClickListener {  //点击事件
    // 点击该退出界面
    private ImageView closeIcon;
    // HTTP请求
    private DriverApi apiClient;
    // 账户标识
    private TextView contentOne;
    // 账户名或用户名
    private TextView contentTwo;
    // 底部提示
    public TextView hintText;
    // 提现金额输入
    private EditText moneyInput;
    /**
     * Enabled or disabled by showUnboundState and setWithdrawEnabled through its background and
     * clickability.
     */
    private Button cashButton;
    private FinishReceiver finishReceiver;

    private LinearLayout enterLayout;
    private ImageView enterIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client has to exist before the branch below, because both branches call
        // loadBankInfo.
        apiClient = new DriverApi(this);

        // 根据提现类型加载布局并请求账户信息
        if (getIntent().getIntExtra("type", 0) == 0) {  // 支付宝
            setContentView(R.layout.activity_cash_alipay);
            // The code sent to the API is the reverse of the screen type: screen type 0 sends "1"
            // here and in requestWithdraw, and screen type 1 sends "0".
            apiClient.loadBankInfo(this, "1");
        } else if (getIntent().getIntExtra("type", 0) == 1) {  // 银行卡
            setContentView(R.layout.activity_cash_backcard);
            apiClient.loadBankInfo(this, "0");
        }


        // 根据xml布局取得相关视图对象
        contentOne = (TextView) findViewById(R.id.tv_content_one);
        // Both layouts must contain all of these ids, because the lookups are shared.
        contentTwo = (TextView) findViewById(R.id.tv_content_two);
        hintText = (TextView) findViewById(R.id.tv_hint);
        moneyInput = (EditText) findViewById(R.id.et_money);
        // Registers this activity as the watcher, so every edit runs onTextChanged and
        // afterTextChanged below.
        moneyInput.addTextChangedListener(this);
        cashButton = (Button) findViewById(R.id.btn_cash);
        cashButton.setOnClickListener(this);
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(this);
        enterLayout = (LinearLayout) findViewById(R.id.ll_enter);
        enterIcon = (ImageView) findViewById(R.id.iv_enter);
        enterLayout.setOnClickListener(this);

        // Makes the arrow on the "bind account" row visible whatever the layout sets.
        enterIcon.setVisibility(View.VISIBLE);

        TApplication.getInstance().addActivity(this);

        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, intentFilter);

        PgyCrashManager.register(this);
    }

    /**
     * 无账户信息时设置提示和各UI控件属性
     */
    public void showUnboundState() {
        // 根据界面提现类型加载无账户时的各UI初始设置
        if (getIntent().getIntExtra("type", 0) == 0) {   // 支付宝
            // The hint tells the driver which kind of account to bind first.
            moneyInput.setHint("请先绑定支付宝");
        } else if (getIntent().getIntExtra("type", 0) == 1) {   // 银行卡
            moneyInput.setHint("请先绑定银行卡");
        }

        // 对其他控件属性的设置
        moneyInput.setEnabled(false);
        // Together with the disabled input, this makes the cash button look inactive and ignore
        // taps.
        cashButton.setBackgroundResource(R.drawable.btn_bg_gray);
        cashButton.setClickable(false);
    }

    /**
     * 根据提现标识设置提现提示、点击事件有效等
     *
     * @param tixing 提现标志
     */
    public void setWithdrawEnabled(String tixing) {
        // 提现标识为“1”可以提现，否则不可以提现
        if (tixing.equals("1")) {
            // tixing must be non-null. Only the exact string "1" enables the input and the button;
            // any other value disables both and shows "当前不可提现".
            moneyInput.setEnabled(true);
            cashButton.setBackgroundResource(R.drawable.btn_bg_theme);
            cashButton.setClickable(true);
        } else {
            moneyInput.setHint("当前不可提现");
            moneyInput.setEnabled(false);
            cashButton.setBackgroundResource(R.drawable.btn_bg_gray);
            cashButton.setClickable(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 设置账户标识与账户名
     *
     * @param one 账户标识
     * @param two 账户名或用户名
     */
    public void setContentTexts(String one, String two) {
        // Arguments are shown as they are passed, and onClick later reads them back as the
        // withdrawal account.
        contentOne.setText(one);
        contentTwo.setText(two);

    }

    @Override
    protected void onResume() {
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);
        super.onResume();
    }

    /**
     * 点击区域响应
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 取消提现
            case R.id.iv_close:
                // Sent before closing, on the same path as the back key in onKeyDown.
                sendBroadcast(new Intent("com.draratra.driver.moneyrefresh"));
                finish();
                break;
            // 绑定账户
            case R.id.ll_enter:
                Intent intent = new Intent();
                // 绑定支付宝
                if (getIntent().getIntExtra("type", 0) == 0) {
                    intent.setClass(this, AddAlipayActivity.class);
                    startActivity(intent);
                }
                // 绑定银行卡
                else if (getIntent().getIntExtra("type", 0) == 1) {
                    intent.setClass(this, AddBankCardActivity.class);
                    startActivity(intent);
                }
                // The screen closes once the bind screen has started.
                finish();
                break;
            // 确认提现
            case R.id.btn_cash:
                String type = "";
                String user = "";
                // 提现到支付宝
                if (getIntent().getIntExtra("type", 0) == 0) {
                    type = "1";
                    // For 支付宝 the account sent is the first text view; for a bank card it is the
                    // second.
                    user = contentOne.getText().toString();
                }
                // 提现到银行卡
                else if (getIntent().getIntExtra("type", 0) == 1) {
                    type = "0";
                    user = contentTwo.getText().toString();
                }
                // The amount is sent as typed. The watchers never block an empty string, so "" can
                // reach the request.
                apiClient.requestWithdraw(type, moneyInput.getText().toString(), user);
                break;
        }
    }

    /**
     * 点击回退键取消提现
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends the broadcast and then lets the default handling process the back key.
            sendBroadcast(new Intent("com.draratra.driver.moneyrefresh"));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 输入前监听
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * 输入中监听：小数点后最多保留两位
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().contains(".")) {
            // Counts the digits after the first dot. For "12.345", indexOf(".") is 2 and the
            // length is 6, so 6-1-2=3 > 2 and the text is cut to "12.34". Setting the text runs
            // the watcher again, but the second pass finds only two decimals and stops.
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                moneyInput.setText(s);
                // Puts the cursor back at the end, since setText would otherwise move it.
                moneyInput.setSelection(s.length());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);

        PgyCrashManager.unregister();
    }

    /**
     * 输入后监听：去掉使金额为"."、0或超过10000的最后一个字符
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!s.toString().equals("")) {
            // Drops the last typed character when the text is a lone ".", when it exceeds 10000,
            // or when it parses to 0. For example, "100001" becomes "10000", and "0" becomes "".
            // setText runs the watchers again, so "0." first becomes "0" and then "".
            if (s.toString().equals(".") || Double.parseDouble(s.toString()) > 10000 || Double.parseDouble(s.toString()) == 0) {
                String shortened = s.toString().substring(0, s.toString().length() - 1);
                moneyInput.setText(shortened);
                moneyInput.setSelection(shortened.length());
            }
        }
    }

    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "type" extra reads as 0, so only type 1 closes the screen.
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                finish();
            }
        }
    }
}
