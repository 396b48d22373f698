/*
 * Lets a driver post one of two fixed road notes or a free-text message to the MQTT topic for
 * MainActivity's city, then closes. Each share needs a live connection and is counted against a
 * limit of two per hour. The limit is kept per phone number in its own preferences file. The close
 * icon bypasses both checks.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.service.MqttService;

import org.json.JSONObject;

public class ShareActivity extends Activity implements View.OnClickListener {

    /**
     * Used only for the free-text send; the two fixed shares publish through MqttService directly.
     */
    private DriverApi messenger;
    private Button shareOneButton, shareTwoButton, sendButton;
    private ImageView closeIcon;
    private EditText contentEdit;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initViews();
        messenger = new DriverApi(this);
    }

    private void initViews() {
        closeIcon = (ImageView)findViewById(R.id.iv_close);
        shareOneButton = (Button)findViewById(R.id.btn_one);
        shareTwoButton = (Button)findViewById(R.id.btn_two);
        sendButton = (Button)findViewById(R.id.btn_send);
        contentEdit = (EditText)findViewById(R.id.et_content);
        closeIcon.setOnClickListener(this);
        shareOneButton.setOnClickListener(this);
        shareTwoButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // While disconnected, every button but the close icon only shows the toast.
        if(!MqttService.isConnected() && view.getId() != R.id.iv_close){
            Toast.makeText(this, "还未连接到服务器，请稍候重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The counters live in a preferences file named after the stored phone, or "user" when
        // none is stored, so each account on the device has its own limit.
        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences share_sp = getSharedPreferences(user.getString("phone", "user"), MODE_PRIVATE);
        // "time" holds when the current hour-long window began and "index" how many shares were
        // made in it. For example, shares at minute 0 and minute 20 leave index at 2, so a try at
        // minute 45 is refused.
        if(System.currentTimeMillis() - share_sp.getLong("time", 0) < 60*60*1000 && share_sp.getInt("index", 0) >= 2){
            //1小时内只能分享两次
            if(view.getId() != R.id.iv_close){
                // Whole minutes left in the window, since the division truncates: 45.9 minutes
                // elapsed gives 45, so the toast says 15 minutes.
                long restTime = 60 - ((System.currentTimeMillis() - share_sp.getLong("time", 0))/(60*1000));
                Toast.makeText(this, "每小时只能分享两次，" + restTime + "分钟后可再次分享", Toast.LENGTH_SHORT).show();
                return;

            }
        }
        SharedPreferences.Editor editor = share_sp.edit();
        String content = "";
        // Both files are read on every tap; only the share cases write through the editor.
        SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
        switch (view.getId()){
            case R.id.iv_close:
                finish();
                break;

            case R.id.btn_one:
                // Location text comes from MainActivity.instance.districtStreet, and the sender
                // name from the "info" preferences.
                content = "来自" + sp.getString("name", "") + "的分享，" + MainActivity.instance.districtStreet+"附近，此段道路特别拥堵";
                // JSONObject.quote escapes quotes and control characters, so the content becomes a
                // valid JSON string value. The "driver" field carries the user's "allow_order"
                // value. This share passes 0 as the last publish argument.
                MqttService.publish("/xfzc/driver/" + MainActivity.instance.cityCode, "{\"type\":\"12\",\"content\":" + JSONObject.quote(content) + ",\"driver\":\"" + user.getString("allow_order", "") + "\"}", 0);
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                // After more than an hour since "time", a new window starts at now with index 1.
                // Otherwise index grows by one.
                if(System.currentTimeMillis() - share_sp.getLong("time", 0) > 60*60*1000){
                    editor.putLong("time", System.currentTimeMillis());
                    editor.putInt("index", 1);
                    editor.commit();
                }else{
                    editor.putInt("index", share_sp.getInt("index", 0) + 1);
                    editor.commit();
                }
                finish();
                finish();
                break;

            case R.id.btn_two:
                content = "来自" + sp.getString("name", "") + "的分享，" + MainActivity.instance.districtStreet + "附近，此处订单量较多";
                // Same message shape as the first share, with different text and 2 as the last
                // publish argument.
                MqttService.publish("/xfzc/driver/" + MainActivity.instance.cityCode, "{\"type\":\"12\",\"content\":" + JSONObject.quote(content) + ",\"driver\":\"" + user.getString("allow_order", "") + "\"}", 2);
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                if(System.currentTimeMillis() - share_sp.getLong("time", 0) > 60*60*1000){
                    editor.putLong("time", System.currentTimeMillis());
                    editor.putInt("index", 1);
                    editor.commit();
                }else{
                    editor.putInt("index", share_sp.getInt("index", 0) + 1);
                    editor.commit();
                }
                finish();
                break;

            case R.id.btn_send:
                content = contentEdit.getText().toString();
                // The 5-character minimum is checked on the raw input before the sender prefix is
                // added, so "abcd" is refused.
                if(content.length() < 5){
                    Toast.makeText(this, "分享消息不得少于5个字", Toast.LENGTH_SHORT).show();
                    return;
                }
                content = "来自" + sp.getString("name", "") + "的分享，" + content;
                // Sent through DriverApi.sendMessage instead of MqttService.publish. It counts
                // against the hourly limit the same way as the fixed shares.
                messenger.sendMessage("/xfzc/driver/" + MainActivity.instance.cityCode, content);
                if(System.currentTimeMillis() - share_sp.getLong("time", 0) > 60*60*1000){
                    editor.putLong("time", System.currentTimeMillis());
                    editor.putInt("index", 1);
                    editor.commit();
                }else{
                    editor.putInt("index", share_sp.getInt("index", 0) + 1);
                    editor.commit();
                }
                finish();
                break;
        }
    }
}
