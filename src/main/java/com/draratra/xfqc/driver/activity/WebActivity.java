/*
 * Shows the web page given by the "url" extra under the title from the "title" extra, with
 * JavaScript on, a progress bar and native alert dialogs. Unless "isBasicAuto" is true, the load
 * carries an HTTP Basic Authorization header built from the phone and password saved in the "user"
 * preferences. The back icon and the back key both step back through the page history before
 * closing. The "showmain" broadcast with type 1 closes the screen.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.view.MessageDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends Activity implements View.OnClickListener {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private ImageView backView;
    private WebFinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webView1);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getIntent().getStringExtra("title"));
        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        WebSettings webSet = webView.getSettings();
        webSet.setJavaScriptCanOpenWindowsAutomatically(true);
        webSet.setBuiltInZoomControls(false);
        webSet.setJavaScriptEnabled(true);

        // 要素获取焦点
        webView.setFocusable(true);
        webView.requestFocusFromTouch();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and shown again when a later load reports lower
                // progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE); // 加载完网页进度条消失
                } else {
                    if (View.VISIBLE != progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE); // 开始加载网页时显示进度条
                    }
                    progressBar.setProgress(newProgress); // 设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // The dialog cannot be cancelled, so the page's script resumes only when the user
                // presses the button, which calls result.confirm. Returning true tells the WebView
                // the alert is handled here.
                MessageDialog dialog = new MessageDialog(WebActivity.this);
                dialog.setBackgroundResId(R.drawable.icon);
                dialog.setCancelable(false);
                dialog.setMessage(message);
                dialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                dialog.show();
                return true;
            }
        });

        String url = getIntent().getStringExtra("url");
        Map<String, String> extraHeaders = null;
        // Joins the stored phone and password as "phone:password", using empty strings when
        // absent. The pair is encoded in Base64 with NO_WRAP so the header value has no line
        // breaks.
        if (!getIntent().getBooleanExtra("isBasicAuto", false)) {
            SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
            String plainCredentials = sp.getString("phone", "") + ":" +
                    sp.getString("password", "");
            String base64Credentials = Base64.encodeToString(plainCredentials.getBytes(), Base64.NO_WRAP);
            extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Authorization", "Basic " + base64Credentials);
        }

        // Without headers the plain loadUrl is used; otherwise the headers go with the request.
        if (extraHeaders == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, extraHeaders);
        }

        finishReceiver = new WebFinishReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "com.draratra.driver.showmain");
        registerReceiver(finishReceiver, intentFilter);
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
        switch (v.getId()) {
            case R.id.iv_back:
                // Same behaviour as the hardware back key.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both cases, so the system's default handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class WebFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                finish();
            }
        }
    }
}
