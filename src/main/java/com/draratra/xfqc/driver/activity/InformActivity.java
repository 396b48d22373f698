/*
 * Shows one message's title, time and content from the launching intent's extras. Tapping the
 * message body opens its "link" extra in WebActivity when the link starts with "http" or "HTTP".
 * Like other screens, it closes itself when it receives a broadcast with type 1.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息详情界面
 */
public class InformActivity extends Activity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleText, timeText, contentText;
    private InformFinishReceiver finishReceiver;
    private String linkUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_inform);

        this.bindViews();

        // 设置数据
        this.titleText.setText(getIntent().getStringExtra("title"));
        this.timeText.setText(getIntent().getStringExtra("time"));
        this.contentText.setText(getIntent().getStringExtra("content"));
        // Kept for the click handler. A null value leaves the message body inert.
        linkUrl = getIntent().getStringExtra("link");

        finishReceiver = new InformFinishReceiver();

        IntentFilter filter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void bindViews() {
        LinearLayout ll_inform = (LinearLayout) findViewById(R.id.ll_inform);
        this.titleText = (TextView) findViewById(R.id.tv_title);
        this.timeText = (TextView) findViewById(R.id.tv_time);
        this.contentText = (TextView) findViewById(R.id.tv_content);
        this.backButton = (ImageView) findViewById(R.id.iv_back);

        this.backButton.setOnClickListener(this);
        // The whole message body is clickable, not only the text.
        ll_inform.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as being in the foreground whenever this screen resumes.
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.ll_inform:
                // The prefix check is case-sensitive. A link starting "https" passes because it
                // begins with "http", while one starting "Http" does nothing.
                if (TextUtils.isEmpty(linkUrl) || !(linkUrl.startsWith("http") || linkUrl.startsWith("HTTP"))) {
                    break;
                } else {
                    String title = getIntent().getStringExtra("title");
                    // A missing title is sent as an empty string rather than null.
                    if (title == null) {
                        title = "";
                    }
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("url", linkUrl);
                    intent.putExtra("title", title);
                    // The flag is passed to WebActivity as given; this screen does not read it.
                    intent.putExtra("isBasicAuto", true);
                    startActivity(intent);
                    break;
                }
            default:
        }
    }

    class InformFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a "type" extra read as 0 and are ignored.
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                InformActivity.this.finish();
            }
        }
    }

}
