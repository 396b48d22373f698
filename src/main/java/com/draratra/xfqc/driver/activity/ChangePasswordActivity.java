/*
 * Lets the driver change the password by entering the old password, the new one twice, and a
 * verification code. The code button asks DriverApi for a captcha, locks itself, and starts a
 * background thread that counts down 30 seconds on the button before unlocking it. The change
 * button checks the fields in a fixed order and passes the old password, the new password and the
 * code to DriverApi.changePassword, with this activity as context. Like the other screens, it
 * closes on a type-1 "showmain" broadcast.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.request.DriverApi;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {

    private Button authButton, changeButton;
    private ImageView backImage;
    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput, codeInput;
    private DriverApi changeHelper;
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initViews();
        // Created after initViews; both click paths use this one instance.
        changeHelper = new DriverApi(this);
        TApplication.getInstance().addActivity(this);
        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, filter);
        PgyCrashManager.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        PgyCrashManager.unregister();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);// umengStatistics
    }

    private void initViews() {
        authButton = (Button) findViewById(R.id.btn_auth);
        changeButton = (Button) findViewById(R.id.btn_change);
        backImage = (ImageView) findViewById(R.id.iv_back);
        oldPasswordInput = (EditText) findViewById(R.id.et_old_pwd);
        newPasswordInput = (EditText) findViewById(R.id.et_new_pwd);
        confirmPasswordInput = (EditText) findViewById(R.id.et_new_pwd_true);
        codeInput = (EditText) findViewById(R.id.et_code);

        authButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        changeButton.setOnClickListener(this);
    }

    /**
     * Called from the countdown thread, so runOnUiThread moves the text change to the main thread
     * where views may be touched; time is final so the Runnable can capture it.
     */
    private void showResendCountdown(final int time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                authButton.setText(time + "秒后重发");
            }
        });
    }

    @Override
    protected void onResume() {
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);// umengStatistics
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_auth:
                changeHelper.requestCaptcha();
                // Clicks are turned off before the thread starts, so further taps during the
                // countdown send no new captcha requests and start no second thread.
                authButton.setClickable(false);
                authButton.setBackgroundResource(R.drawable.btn_radius_notclick);
                new Thread() {
                    public void run() {
                        // time-- posts the current value before decrementing, so the button shows
                        // 30, 29, … 1, each for about one second, and is restored after about 30
                        // seconds.
                        int time = 30;
                        while (time > 0) {
                            showResendCountdown(time--);
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs once the loop reaches 0, again on the UI thread, and restores the
                        // clickable state, the theme background and the original label.
                        ChangePasswordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                authButton.setClickable(true);
                                authButton.setBackgroundResource(R.drawable.btn_radius_theme);
                                authButton.setText("发送验证码");
                            }
                        });
                    }
                }.start();
                break;
            case R.id.btn_change:
                // The checks run in order and only the first failing one shows a toast. The
                // new/confirm match is tested only after all four fields are non-empty, and text
                // is not trimmed, so spaces count as input.
                if (oldPasswordInput.getText().toString().equals("")) {
                    Toast.makeText(this, "原密码不能为空", Toast.LENGTH_LONG).show();
                } else if (newPasswordInput.getText().toString().equals("")) {
                    Toast.makeText(this, "新密码不能为空", Toast.LENGTH_LONG).show();
                } else if (confirmPasswordInput.getText().toString().equals("")) {
                    Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_LONG).show();
                } else if (codeInput.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
                } else if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                    Toast.makeText(this, "两次密码输入不同", Toast.LENGTH_LONG).show();
                } else {
                    // The confirmation field is not sent; it is used only in the equality check
                    // above.
                    changeHelper.changePassword(this, oldPasswordInput.getText().toString(),
                            newPasswordInput.getText().toString(), codeInput.getText().toString());
                }
                break;
        }
    }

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
