/*
 * Runs an emergency help screen that reports the driver's position to the server while it is open
 * and can record a voice clip and upload it. bindViews posts locationTask on the main-thread
 * handler, and it re-posts itself, so sendHelpRequest repeats until onDestroy removes it. The
 * record button toggles a single MediaRecorder; stopping it triggers uploadVoice, which sends the
 * file at outputPath. Both requests read credentials from the "user" preferences and coordinates
 * from MainActivity.instance. A broadcast receiver closes the screen on a matching broadcast.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.util.JsonUtil;
import com.draratra.xfqc.driver.util.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Call;

/**
 * 紧急求助界面
 */
public class HelpingActivity extends Activity implements View.OnClickListener {
    private ImageView backButton, cancelHelpButton;
    private Button recordButton;
    private TextView statusText;
    /**
     * True between a tap that starts recording and the tap that stops it; reset to false when
     * prepare() or start() throws, so the next tap tries to start again.
     */
    private boolean recording;
    private File externalDir, helpDir;

    /**
     * userId and location are filled once in readIntentExtras; orderId comes from the launching
     * intent's "or_id" extra and is sent as "or_id" with every help and voice request.
     */
    private String location, userId, orderId;
    private final int mode = 1;

    private HelpingFinishReceiver finishReceiver;

    /**
     * One recorder serves every recording: reset() reconfigures it before each start, and
     * onDestroy releases it.
     */
    MediaRecorder recorder = new MediaRecorder();

    /**
     * Set each time a recording starts and read by uploadVoice after stop, so the upload always
     * names the most recently started file.
     */
    private String outputPath = null;
    /**
     * Produces a 14-digit local timestamp with one-second resolution, so two recordings started
     * within the same second get the same file name.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Bound to the main looper, so locationTask and its repeated sends run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // Sends the help request every 8 seconds
    private Runnable locationTask = new Runnable() {
        @Override
        public void run() {
            // Each run sends once and then schedules itself again. The first send happens as soon
            // as bindViews posts the task, and each later one starts 8000 ms after the previous
            // one.
            sendHelpRequest();
            handler.postDelayed(locationTask, 8000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView adds the
        // content, so this call must stay first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_helping);

        // bindViews posts locationTask here, but the task runs only after onCreate returns. By
        // then readIntentExtras has set orderId, so the first request already carries it.
        this.bindViews();
        this.ensureHelpDir();
        this.readIntentExtras();

        finishReceiver = new HelpingFinishReceiver();

        // The receiver finishes this screen only when the broadcast carries type 1 (see
        // HelpingFinishReceiver).
        IntentFilter filter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, filter);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // A missing "id" preference gives an empty userId rather than null.
        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        this.userId = preferences.getString("id", "");
        this.orderId = intent.getStringExtra("or_id");
        // The coordinates are copied once at creation. The requests re-read MainActivity.instance
        // on every send instead of using this field.
        this.location = MainActivity.instance.latitude + "," + MainActivity.instance.longitude;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // Marks the app as being in the foreground whenever this screen is resumed.
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);
        super.onResume();
    }

    private void ensureHelpDir() {
        // When external storage is not mounted, externalDir and helpDir stay null.
        boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            externalDir = Environment.getExternalStorageDirectory();
            helpDir = new File(externalDir, "driverHelp");
            // The folder is created when it is missing or when a plain file has that name. mkdir
            // creates only this last level and returns false if a file already occupies the path,
            // which shows the permission toast.
            if (!helpDir.exists() || !helpDir.isDirectory()) {
                Log.d("tedu", "创建文件夹");
                boolean isSuccess = helpDir.mkdir();
                if (!isSuccess) {
                    Toast.makeText(this, "创建文件夹失败,请开启相关权限", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void bindViews() {
        statusText = (TextView) findViewById(R.id.tv_status);
        backButton = (ImageView) findViewById(R.id.iv_back);
        recordButton = (Button) findViewById(R.id.btn_open_record);
        cancelHelpButton = (ImageView) findViewById(R.id.iv_cancle_help);

        backButton.setOnClickListener(this);
        cancelHelpButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);

        // Posting here starts the periodic help requests as soon as the views are wired.
        handler.post(locationTask);
    }

    private String buildOutputPath() {
        // The result is helpDir's absolute path, a slash, the 14-digit timestamp and ".3gp".
        return helpDir.getAbsolutePath() + "/" + timeFormat.format(System.currentTimeMillis()) + ".3gp";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                //返回
                this.finish();
                break;
            case R.id.btn_open_record:
                // The flag and the UI flip before the recorder is touched, so a failure below must
                // flip both back.
                recording = !recording;
                updateRecordingUi(recording);
                if (recording) {
                    try {
                        // The button stays disabled for 2000 ms after a start attempt, so a quick
                        // second tap cannot stop a recorder that has only just started.
                        recordButton.setEnabled(false);
                        // reset() returns the recorder to its initial state after a previous stop.
                        // The setters must then follow MediaRecorder's required order: source,
                        // output format, output file, encoder, then prepare() before start().
                        recorder.reset();
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        outputPath = buildOutputPath();
                        recorder.setOutputFile(outputPath);

                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        recorder.prepare();
                        recorder.start();
                    } catch (IOException | RuntimeException e) {
                        Log.e("tedu", "prepare() or start() failed");
                        recording = false; // nothing records: the next tap starts again
                        updateRecordingUi(false);
                    }
                    // This runs whether or not the start succeeded. It re-enables the button and
                    // replaces the grey 0xff999999 set by updateRecordingUi with 0xff383838.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recordButton.setEnabled(true);
                            recordButton.setTextColor(0xff383838);
                        }
                    }, 2000);
                } else {
                    // Stopping finalizes the file at outputPath before uploadVoice reads it.
                    recorder.stop();
                    uploadVoice();
                }
                break;
            case R.id.iv_cancle_help:
                this.finish();
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        recorder.release();
        recorder = null;
        try {
            // Removing the task stops the 8-second requests once the screen is gone.
            handler.removeCallbacks(locationTask);
        } catch (Exception e) {
        }
        // Pairs with the registration in onCreate. A receiver left registered would leak this
        // activity.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    public void uploadVoice() {
        String lat_lon;
        double lat = MainActivity.instance.latitude;
        double lon = MainActivity.instance.longitude;
        // A coordinate at or below zero counts as no position fix. For example, lat 0.0 sends an
        // empty lat_lon, while lat 30.5 and lon 114.3 send "30.5,114.3".
        if (lat <= 0 || lon <= 0) {
            lat_lon = "";
        } else {
            lat_lon = lat + "," + lon;
        }
        final File file = new File(outputPath);
        // The upload goes ahead only when the recording produced a file. Otherwise the user is
        // asked to record again.
        if (file != null && file.exists()) {
            SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
            // Builds an HTTP Basic credential from phone:password. NO_WRAP keeps the Base64 text
            // on one line, as a header value needs.
            String authStr = sp.getString("phone", "") + ":" + sp.getString("password", "");
            String authorization = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
            // Multipart POST with form fields plus a "voice" file part, with 20-second connect and
            // read timeouts.
            OkHttpUtils.post().url(AppConfig.getService() + "/sectiondr_v_1/index/emergency_update_voice")
                    .addHeader("Authorization", "Basic " + authorization)
                    .addParams("d_id", sp.getString("id", ""))
                    .addParams("token", sp.getString("token", ""))
                    .addParams("lat_lon", lat_lon)
                    .addParams("or_id", orderId)
                    .addFile("voice", file.getName(), file)
                    .build().connTimeOut(20000).readTimeOut(20000)
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            handleResult(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(HelpingActivity.this, "上传语音失败，请重新录音", Toast.LENGTH_SHORT).show();
                        }

                        public void handleResult(String response, int id) {
                            try {
                                // Success means the "ret" field equals "200". Any other value, or
                                // an exception while parsing, falls through to the failure toast.
                                String ret = JsonUtil.parseJsonString(HelpingActivity.this, response, "ret");
                                if (ret.equals("200")) {
                                    Toast.makeText(HelpingActivity.this, "上传语音成功", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (Exception e) {
                            }
                            Toast.makeText(HelpingActivity.this, "上传语音失败，请重新录音", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(this, "录音异常，请重新录音", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateRecordingUi(boolean on) {
        // The selected state of statusText mirrors the recording flag.
        this.statusText.setSelected(on);
        if (on) {
            statusText.setText("录音已开启，可点击关闭麦克风上传录音");
            recordButton.setText("关闭麦克风上传录音");
            recordButton.setTextColor(0xff999999);
        } else {
            statusText.setText("录音未开启，可点击开启麦克风录音");
            recordButton.setText("开启麦克风录音");
        }
    }

    /**
     * Same credentials, coordinate rule and order id as uploadVoice, but without a file and to the
     * help endpoint.
     */
    private void sendHelpRequest() {
        String lat_lon;
        double lat = MainActivity.instance.latitude;
        double lon = MainActivity.instance.longitude;
        if (lat <= 0 || lon <= 0) {
            lat_lon = "";
        } else {
            lat_lon = lat + "," + lon;
        }
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        String authStr = sp.getString("phone", "") + ":" + sp.getString("password", "");
        String authorization = Base64.encodeToString(authStr.getBytes(), Base64.NO_WRAP);
        OkHttpUtils.post().url(AppConfig.getService() + "/sectiondr_v_1/index/emergency_help")
                .addHeader("Authorization", "Basic " + authorization)
                .addParams("d_id", sp.getString("id", ""))
                .addParams("token", sp.getString("token", ""))
                .addParams("lat_lon", lat_lon)
                .addParams("or_id", orderId)
                .build().connTimeOut(20000).readTimeOut(20000)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResult(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(HelpingActivity.this, "求助发送失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }

                    public void handleResult(String response, int id) {
                        try {
                            String ret = JsonUtil.parseJsonString(HelpingActivity.this, response, "ret");
                            // Success is silent, so toasts appear only on failures. With the
                            // network down, one appears roughly every 8 seconds.
                            if (ret.equals("200")) {
                                return;
                            }
                        } catch (Exception e) {
                        }
                        Toast.makeText(HelpingActivity.this, "求助发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    class HelpingFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to 0, so broadcasts without a "type" extra leave the screen open.
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                HelpingActivity.this.finish();
            }
        }
    }
}
