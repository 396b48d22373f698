/*
 * Screen where the driver enters an Alipay account number and submits it. The bind button is
 * enabled only while the number field is non-empty, which this activity's own TextWatcher
 * callbacks track, and a click passes the entered text to DriverApi.bindAlipayAccount. onCreate
 * registers the activity with TApplication, starts a receiver that closes the screen on the
 * showmain broadcast with type 1, and registers crash reporting. onDestroy undoes the receiver and
 * crash-reporting registrations.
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

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.request.DriverApi;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

public class AddAlipayActivity extends Activity implements TextWatcher, View.OnClickListener {

    private EditText numberEdit;
    private Button bindButton;
    private ImageView backButton;

    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alipay);

        initViews();

        TApplication.getInstance().addActivity(this);

        // Finishes this screen when the "com.draratra.driver.showmain" broadcast carries type 1.
        // It is unregistered in onDestroy.
        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, filter);

        PgyCrashManager.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        numberEdit = (EditText) findViewById(R.id.et_number);
        numberEdit.addTextChangedListener(this);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        bindButton = (Button) findViewById(R.id.btn_bandind);
        bindButton.setOnClickListener(this);
        // This must come after setOnClickListener, which makes the view clickable, so the button
        // starts disabled until afterTextChanged sees text.
        bindButton.setClickable(false);
    }

    @Override
    protected void onResume() {
        // Sets MainActivity's static isForeground flag while this screen shows; the other screens
        // here set the same flag in their onResume.
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_bandind:
                // The field text is sent as is, but the button is clickable only when
                // afterTextChanged found it non-empty, so a click does not reach this call with an
                // empty field.
                new DriverApi(this).bindAlipayAccount(numberEdit.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the field rather than s; they hold the same text because only numberEdit has this
        // watcher. Example: typing one digit enables the theme-coloured button, and deleting it
        // back to empty greys and disables it.
        if (!numberEdit.getText().toString().equals("")) {
            bindButton.setBackgroundResource(R.drawable.btn_bg_theme);
            bindButton.setClickable(true);
        } else {
            bindButton.setBackgroundResource(R.drawable.btn_bg_gray);
            bindButton.setClickable(false);
        }
    }

    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other type value, or a missing extra (which defaults to 0), leaves the screen
            // open.
            if (intent.getIntExtra("type", 0) == 1) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        PgyCrashManager.unregister();
    }
}
