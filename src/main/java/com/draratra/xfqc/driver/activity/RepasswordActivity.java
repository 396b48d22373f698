/*
 * Lets the user set a new password for the phone number passed in the phone extra. Both password
 * fields share one TextWatcher, and afterTextChanged enables the change button only while each
 * field holds at least six characters. A click then checks that the two entries match. If they do,
 * it passes the phone number and new password to DriverApi.resetPassword; otherwise it shows a
 * toast. Like QueueActivity, it closes itself on a showmain broadcast with type 1, and it sets
 * MainActivity.isForeground on resume.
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

public class RepasswordActivity extends Activity implements TextWatcher, View.OnClickListener {
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private Button changeButton;
    private ImageView backButton;
    private DriverApi driverApi;
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repassword);
        initViews();
        driverApi = new DriverApi(this);
        TApplication.getInstance().addActivity(this);
        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter("com.draratra.driver" +
                ".showmain");
        // The receiver is registered here and unregistered in onDestroy, so it matches the
        // activity's lifetime.
        registerReceiver(finishReceiver, intentFilter);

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
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        changeButton = (Button) findViewById(R.id.btn_change);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_password_true);
        backButton = (ImageView) findViewById(R.id.iv_back);

        passwordEdit.addTextChangedListener(this);
        confirmPasswordEdit.addTextChangedListener(this);
        changeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The button starts non-clickable because both fields are empty. afterTextChanged only
        // re-evaluates once text is typed.
        changeButton.setClickable(false);
    }

    @Override
    protected void onResume() {
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int
            after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for edits in either field and checks both of them, so deleting one character can
        // disable the button again. For example, password abc123 (length 6) with confirm abc12
        // (length 5) keeps the not-clickable background until a sixth character is typed into
        // confirm.
        if (passwordEdit.getText().toString().length() >= 6 &&
                confirmPasswordEdit.getText().toString().length() >= 6) {
            changeButton.setClickable(true);
            changeButton.setBackgroundResource(R.drawable.btn_radius_theme);
        } else {
            changeButton.setClickable(false);
            changeButton.setBackgroundResource(R.drawable.btn_radius_notclick);
        }
    }

    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type extra reads as 0 and is ignored; only type 1 closes the screen.
            int type = intent.getIntExtra("type", 0);

            if (type == 1) {
                RepasswordActivity.this.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_change:
                // The length check only guarantees at least six characters in each field. Matching
                // is checked here, so two different six-character entries reach the toast instead
                // of the request.
                if (passwordEdit.getText().toString().equals(confirmPasswordEdit
                        .getText().toString())) {
                    // The phone number is read from the launching Intent at click time rather than
                    // kept in a field.
                    driverApi.resetPassword(this,
                            getIntent().getStringExtra("phone"), passwordEdit
                                    .getText().toString());
                } else {
                    Toast.makeText(this, "两次密码输入不相同", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }
}
