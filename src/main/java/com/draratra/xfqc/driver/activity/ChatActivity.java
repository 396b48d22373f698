/*
 * Chat screen between the logged-in driver and one passenger, whose number comes in the "phone"
 * extra. The history is read from the local SQLite "chat" table, filtered by the driver's phone
 * from the "user" preferences and the passenger's phone, oldest first. Sending publishes a
 * hand-built JSON payload through MqttService on a topic for that passenger, appends it to the
 * list, and stores it. A "com.draratra.driver.chat" broadcast does not carry a message to display;
 * it only makes the list reload from the table.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.adapter.ChatMessageAdapter;
import com.draratra.xfqc.driver.db.DatabaseHelper;
import com.draratra.xfqc.driver.entity.ChatMessage;
import com.draratra.xfqc.driver.service.MqttService;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatActivity extends Activity implements View.OnClickListener {

    private ListView messageList;
    private Button sendButton;
    private EditText inputText;
    private TextView titleText;
    private ImageView backImage;
    private MessageReceiver messageReceiver;
    private List<ChatMessage> messages;
    private ChatMessageAdapter messageAdapter;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private SharedPreferences prefs;
    private String phone;
    private FinishReceiver finishReceiver;
    /**
     * Static and public so other code can tell whether the chat is on screen; set true in onCreate
     * and onResume, false in onStop and onDestroy.
     */
    public static boolean chatVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        chatVisible = true;
        phone = getIntent().getStringExtra("phone");
        dbHelper = new DatabaseHelper(this);
        // This one handle serves both queries and inserts, and stays open until dbHelper.close()
        // in onDestroy.
        database = dbHelper.getReadableDatabase();
        prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        initViews();
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter("com.draratra.driver.chat");
        registerReceiver(messageReceiver, filter);
        finishReceiver = new FinishReceiver();
        IntentFilter finishFilter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, finishFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);// umengStatistics
    }

    @Override
    protected void onResume() {
        super.onResume();
        chatVisible = true;
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);// umengStatistics
    }

    @Override
    protected void onStop() {
        super.onStop();
        chatVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(messageReceiver);
        unregisterReceiver(finishReceiver);
        chatVisible = false;
        dbHelper.close();
    }

    private void initViews() {
        messageList = (ListView) findViewById(R.id.listView);
        sendButton = (Button) findViewById(R.id.btn_send);
        inputText = (EditText) findViewById(R.id.et_content);
        titleText = (TextView) findViewById(R.id.tv_title);
        backImage = (ImageView) findViewById(R.id.iv_back);

        // Masks the number by keeping characters 0–2 and 7–10, so "12345678901" shows
        // "123****8901"; the phone must have at least 11 characters or subSequence throws.
        titleText.setText(phone.subSequence(0, 3) + "****" + phone.subSequence(7, 11));
        sendButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        messages = new ArrayList<ChatMessage>();
        loadMessages();
        messageAdapter = new ChatMessageAdapter(this, messages);
        messageList.setVerticalScrollBarEnabled(false);
        messageList.setAdapter(messageAdapter);
        // Scrolls to the newest message, which is last because the history is loaded in ascending
        // time.
        messageList.setSelection(messageAdapter.getCount() - 1);
    }

    /**
     * Clears and refills the same list object that was handed to the adapter, rather than
     * assigning a new one, so each reload replaces the in-memory list with the stored rows.
     */
    private void loadMessages() {
        messages.clear();
        Cursor cursor = database.rawQuery("select * from chat where d_phone=? and p_phone=? order by time asc",
                new String[] { prefs.getString("phone", ""), phone });
        // Runs getCount times and moves one row each pass, which visits each row once in query
        // order.
        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToNext()) {
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                messages.add(new ChatMessage(content, type, time));
            }
        }
        cursor.close();
    }

    /**
     * d_phone and p_phone are the two columns loadMessages filters on, so a row saved here with
     * the same pair appears on the next reload.
     */
    private void saveMessage(String type, String time, String content, String p_phone) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("type", type);
        values.put("content", content);
        values.put("d_phone", prefs.getString("phone", ""));
        values.put("p_phone", p_phone);
        database.insert("chat", null, values);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_send:
                if (inputText.getText().toString().equals("")) {
                    Toast.makeText(ChatActivity.this, "请输入聊天内容", Toast.LENGTH_SHORT).show();
                } else {
                    // The content goes through JSONObject.quote, which escapes it and adds the
                    // surrounding quotes; the time is epoch milliseconds as a string, and the
                    // driver's phone is inserted as is.
                    MqttService.publish("/xfzc/passenger/" + phone,
                            "{" + "\"pa\":\"200\"," + "\"content\":" + JSONObject.quote(inputText.getText().toString()) + ","
                                    + "\"time\":\"" + System.currentTimeMillis() + "\"," + "\"d_phone\":\""
                                    + prefs.getString("phone", "") + "\"}",
                            2);
                    Date date = new Date(System.currentTimeMillis());
                    // The pattern is fixed-width, so the text order used by "order by time asc" in
                    // loadMessages matches time order for rows saved here.
                    SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                    messages.add(new ChatMessage(inputText.getText().toString(), "send", df.format(date)));
                    messageAdapter.notifyDataSetChanged();
                    messageList.setSelection(messageAdapter.getCount() - 1);
                    // Saving as well as appending keeps the sent message after the next reload
                    // triggered by MessageReceiver.
                    saveMessage("send", df.format(date), inputText.getText().toString(), phone);
                    inputText.setText("");
                }
                break;
        }
    }

    /**
     * Reads no extras from the intent; the list is rebuilt only from rows already in the chat
     * table.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadMessages();
            messageAdapter.notifyDataSetChanged();
            messageList.setSelection(messageAdapter.getCount() - 1);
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
