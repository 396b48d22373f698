/*
 * Runs an app diagnosis when the circle is tapped: old results are hidden, an animation spins, and
 * the checks run in order — network, whether MqttService is running, then, on a background thread,
 * whether MQTT is connected. The outcome goes in the first result line. Every branch then starts a
 * one-shot Baidu location request, and its listener fills the second line, stops location and
 * calls DriverApi.refreshAccountStatus with this activity. Nothing in this class writes the third
 * and fourth lines or calls showDiagnosisDone; those members are public, and the DriverApi call
 * receives this activity.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.service.MqttService;
import com.draratra.xfqc.driver.util.AppUtils;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

public class CheakActivity extends Activity implements View.OnClickListener {

    private ImageView backImage;
    private TextView checkText, contentText, resultOneText, resultTwoText;
    /**
     * Public, unlike the other result fields, so code that holds this activity can write these two
     * lines.
     */
    public TextView resultThreeText, resultFourText;
    private ImageView circleImage;
    private LocationClient locationClient;
    private LocationResultListener locationListener;
    private DriverApi accountRequest;
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheak);
        initViews();
        locationClient = new LocationClient(getApplicationContext());
        locationListener = new LocationResultListener();
        // Registered once here; each run only calls start(), and onDestroy unregisters it.
        locationClient.registerLocationListener(locationListener); // 注册监听函数
        configureLocationOption();
        TApplication.getInstance().addActivity(this);
        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, filter);
        PgyCrashManager.register(this);
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.iv_back);
        circleImage = (ImageView) findViewById(R.id.iv_circle);
        circleImage.setOnClickListener(this);
        backImage.setOnClickListener(this);

        checkText = (TextView) findViewById(R.id.tv_cheak);
        contentText = (TextView) findViewById(R.id.tv_content);
        resultOneText = (TextView) findViewById(R.id.tv_result_one);
        resultTwoText = (TextView) findViewById(R.id.tv_result_two);
        resultThreeText = (TextView) findViewById(R.id.tv_result_three);
        resultFourText = (TextView) findViewById(R.id.tv_result_four);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_circle:
                resultOneText.setVisibility(View.GONE);
                resultTwoText.setVisibility(View.GONE);
                resultThreeText.setVisibility(View.GONE);
                resultFourText.setVisibility(View.GONE);
                // Turning off clicks blocks a second run while this one is in progress; only
                // showDiagnosisDone turns them back on.
                circleImage.setClickable(false);
                checkText.setText("检测中..");
                contentText.setText("系统正在诊断中，请耐心等待哟~\n");
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
                circleImage.startAnimation(anim);
                startDiagnosis();
                break;
        }
    }

    private void startDiagnosis() {
        // Each of the first two failures shows its message and skips the MQTT check, but still
        // starts location, so the location and account steps run whatever the outcome.
        if (!AppUtils.isNetworkConnected(this)) {
            resultOneText.setText("网络连接异常，请检查网络");
            resultOneText.setTextColor(getResources().getColor(R.color.hint_red));
            resultOneText.setVisibility(View.VISIBLE);
            locationClient.start();
        } else if (!AppUtils.isServiceRunning(this, "com.draratra.xfqc.driver.service.MqttService")) {
            resultOneText.setText("后台服务未开启，请重启应用");
            resultOneText.setTextColor(getResources().getColor(R.color.hint_red));
            resultOneText.setVisibility(View.VISIBLE);
            locationClient.start();
        } else {
            checkPushServer();
        }
    }

    /**
     * isConnected is called off the main thread, and every view change is posted back with
     * runOnUiThread.
     */
    private void checkPushServer() {
        new Thread() {
            public void run() {
                try {
                    if (!MqttService.isConnected()) {
                        CheakActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resultOneText.setText("推送服务器未连接");
                                resultOneText.setTextColor(getResources().getColor(R.color.hint_red));
                            }
                        });
                    } else {
                        CheakActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resultOneText.setTextColor(getResources().getColor(R.color.gray));
                                resultOneText.setText("听单通道正常");
                            }
                        });
                    }
                } catch (final Exception e) {
                    // Any exception from the connection check is reported as a network request
                    // error.
                    CheakActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultOneText.setText("推送服务器请求异常，请检查网络");
                            resultOneText.setTextColor(getResources().getColor(R.color.hint_red));
                        }
                    });
                    e.printStackTrace();
                } finally {
                    // The finally block runs on every path, so the first line becomes visible and
                    // location starts once per run, whichever message was set.
                    CheakActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultOneText.setVisibility(View.VISIBLE);
                            locationClient.start();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Only GPS and network fixes count as success; any other location type shows the GPS hint.
     */
    public class LocationResultListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            System.out.println(location.getLocType() + "");

            if (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                // The first two characters of the address are dropped; a fix without one shows none.
                String address = location.getAddrStr() == null ? "" : location.getAddrStr();
                // For example, a 10-character address shows characters 3 to 10, and Math.min turns
                // a one-character address into an empty string instead of throwing.
                Spanned strLocation = Html
                        .fromHtml("定位正常,当前位置：" + address.substring(Math.min(2, address.length())) + "<font color=#F3582f>(若与实际位置不符，请重启手机)</font>");
                resultTwoText.setText(strLocation);
                resultTwoText.setTextColor(getResources().getColor(R.color.gray));
            } else {
                resultTwoText.setText("定位失败，请确定是否打开GPS");
                resultTwoText.setTextColor(getResources().getColor(R.color.hint_red));
            }
            resultTwoText.setVisibility(View.VISIBLE);
            // Stops after the first result, matching the single request set by scanSpan 0, and
            // then moves on to the account step.
            locationClient.stop();
            refreshAccountStatus();
        }
    }

    private void refreshAccountStatus() {
        // A new DriverApi is made on each run and kept in the field.
        accountRequest = new DriverApi(this);
        accountRequest.refreshAccountStatus(this);
    }

    @Override
    protected void onResume() {
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);// umengStatistics
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);// umengStatistics
    }

    /**
     * Puts the screen back into its idle state: the spin stops and the circle can start another
     * run.
     */
    public void showDiagnosisDone() {
        circleImage.clearAnimation();
        checkText.setText("重新检查");
        circleImage.setClickable(true);
        contentText.setText("检测完成，若还无法解决，请联系我们\n");
    }

    private void configureLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setScanSpan(0);// 只发起一次定位请求
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setOpenGps(true);// 设置是否使用gps
        option.setLocationNotify(true);// 设置是否当gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true);// 设置是否需要位置语义化结果
        option.setIsNeedLocationPoiList(true);// 设置是否需要POI结果
        option.setIgnoreKillProcess(false);// 设置stop时是否不杀死定位进程
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);// 设置是否允许gps仿真结果
        // Set once in onCreate, before any tap can call start().
        locationClient.setLocOption(option);
    }

    @Override
    protected void onDestroy() {
        // The location listener is removed and a run's location stopped before super.onDestroy().
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    /**
     * Closes the screen only when the "showmain" broadcast carries an integer "type" of 1.
     */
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
