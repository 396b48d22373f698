/*
 * Login screen for a driver: the phone and password fields gate the login button, and a tap hands
 * both values to DriverApi.login together with the launching intent's isRemoteLogin flag. The same
 * flag makes the back key exit the whole app. The other links open the registration page in an
 * external viewer or the ForgetActivity screen.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.util.AppConfig;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends Activity implements TextWatcher, View.OnClickListener {
    private EditText userEdit;
    private EditText pwdEdit;
    private Button loginButton;
    private TextView registerText;
    private TextView forgetText;
    private DriverApi driverApi;
    /**
     * Set before a login request is sent so repeated taps send one request; this class never sets
     * it back to false.
     */
    public boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        driverApi = new DriverApi(this);
        TApplication.getInstance().addActivity(this);

        PgyCrashManager.register(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        userEdit = (EditText) findViewById(R.id.et_user);
        // Both fields share this activity as watcher, so either edit re-checks the button state in
        // afterTextChanged.
        userEdit.addTextChangedListener(this);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        pwdEdit.addTextChangedListener(this);

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        registerText = (TextView) findViewById(R.id.tv_register);
        forgetText = (TextView) findViewById(R.id.tv_forget);
        registerText.setOnClickListener(this);
        forgetText.setOnClickListener(this);


        // Must follow setOnClickListener, which makes a view clickable again; the fields start
        // empty, so the button starts disabled.
        loginButton.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                // The registration page is opened with ACTION_VIEW at the configured service
                // address plus a fixed path, outside this app.
                Uri uri = Uri.parse(AppConfig.getService() + "/sectiondr_v_1/register/reg");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.btn_login:
                if (!submitting) {
                    submitting = true;
                    // The first argument is always true here; isRemoteLogin defaults to false when
                    // the launching intent lacks it.
                    driverApi.login(true, userEdit.getText().toString(), pwdEdit.getText().toString(),
                            getIntent().getBooleanExtra("isRemoteLogin", false));
                }
                break;
            case R.id.tv_forget:
                Intent forgetIntent = new Intent(this, ForgetActivity.class);
                startActivity(forgetIntent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PgyCrashManager.unregister();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After a remote login the back key exits the app, and the event is still passed on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().getBooleanExtra("isRemoteLogin", false)) {
            TApplication.getInstance().exitApp();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enabled only for exactly 11 user characters and at least 6 password characters; for
        // example 11 digits with a 5-character password keeps it disabled.
        if (userEdit.getText().toString().length() == 11 && pwdEdit.getText().toString().length() >= 6) {
            loginButton.setClickable(true);
            loginButton.setBackgroundResource(R.drawable.btn_radius_theme);
        } else {
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(R.drawable.btn_radius_notclick);
        }
    }
}
