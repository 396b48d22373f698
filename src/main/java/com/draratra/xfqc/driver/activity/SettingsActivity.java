/*
 * Runs the driver's settings screen: the app version, switches saved in the "setting" preferences,
 * rows that open other screens, and offline map download or removal for the driver's current city.
 * On create it starts a Baidu location request. CityLocationListener fills cityCode, which the
 * download, remove, pause and progress code all share, and reads the local "rmaps" table to show
 * whether that city's map is stored. Download progress arrives in onGetOfflineMapState, which adds
 * the city to rmaps when the ratio reaches 100. Face-verification results come back through
 * onActivityResult and deleteFaceData, which keep the "face" preference and the face switch in
 * step.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.aip.face.AipFace;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.db.DatabaseHelper;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.util.AppUtils;
import com.draratra.xfqc.driver.view.ExitDialog;
import com.draratra.xfqc.point.SwitchButton;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.feedback.PgyFeedback;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SettingsActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, MKOfflineMapListener{

    private TextView backView, versionText, downloadText,
            cityText ;
    private LinearLayout faceLayout, passwordLayout, orderTypeLayout,
            preferenceLayout, allLineLayout, checkLayout, updateLayout, autoLayout;
    private Button exitButton;
    private SharedPreferences userPrefs;
    private DriverApi appHelper;
    private ExitDialog exitDialog;
    private FinishReceiver finishReceiver;
    private LinearLayout offlineLayout, removeLayout, clearLayout, suggestLayout;
    private View allLineView, orderTypeView, autoView, preferenceView;
    public LocationClient locationClient;
    /**
     * Registered on locationClient in onCreate before initLocation starts the client, so the first
     * fix reaches this listener.
     */
    public BDLocationListener locationListener = new CityLocationListener();
    private RadioButton radioOne, radioTwo;
    private SharedPreferences settingPrefs;
    private SwitchButton lightSwitch, broadcastSwitch, faceSwitch, autoSwitch;
    private MKOfflineMap offlineMap;
    /**
     * Stays -1 until the location listener parses a numeric city code. The remove row checks for
     * -1 before acting, and the offline map calls use this value as the city id.
     */
    private int cityCode = -1;
    /**
     * Used for both reads (hasOfflineMap) and writes (rmaps insert and delete, clearing neworder).
     * It stays open until dbHelper.close() in onDestroy.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private LinearLayout contactLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        offlineMap = new MKOfflineMap();
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getReadableDatabase();
        userPrefs = getSharedPreferences("user", MODE_PRIVATE);
        offlineMap.init(this);
        initLocation();
        initViews();
        appHelper = new DriverApi(this);
        TApplication.getInstance().addActivity(this);
        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter(
                "com.draratra.driver.showmain");
        registerReceiver(finishReceiver, intentFilter);
        PgyCrashManager.register(this);
    }


    private void initViews() {
        exitDialog = new ExitDialog(this);
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.tv_versions);
        versionText.setText(AppUtils.getVersionName(this)
                + "(Build:" + AppUtils.getVersionCode(this) + ")");
        faceLayout = (LinearLayout) findViewById(R.id.ll_face);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_change_password);
        allLineLayout = (LinearLayout) findViewById(R.id.ll_all_line);
        orderTypeLayout = (LinearLayout) findViewById(R.id.ll_order_type);
        autoLayout = (LinearLayout) findViewById(R.id.ll_auto);
        preferenceLayout = (LinearLayout) findViewById(R.id.ll_preference);
        allLineView = findViewById(R.id.view_all_line);
        orderTypeView = findViewById(R.id.view_order_type);
        autoView = findViewById(R.id.view_auto);
        preferenceView = findViewById(R.id.view_preference);



        // Which rows show depends on the stored "allow_order" string. The all-line row stays only
        // for "3" and the preference row only for "1". The order-type and auto rows are hidden for
        // every value by the unconditional hides further down. With no stored value (""), the
        // all-line and preference rows are both hidden.
        if (!userPrefs.getString("allow_order", "").equals("3")) {
            allLineLayout.setVisibility(View.GONE);
            allLineView.setVisibility(View.GONE);
        }

        if (userPrefs.getString("allow_order", "").equals("3")) {
            orderTypeLayout.setVisibility(View.GONE);
            orderTypeView.setVisibility(View.GONE);
        }

        // Hides the order-type row whatever allow_order holds, so the check just above has no
        // visible effect on its own.
        orderTypeLayout.setVisibility(View.GONE);

        if (!userPrefs.getString("allow_order", "").equals("2")) {
            autoLayout.setVisibility(View.GONE);
            autoView.setVisibility(View.GONE);
        }

        if (!userPrefs.getString("allow_order", "").equals("1")) {
            preferenceLayout.setVisibility(View.GONE);
            preferenceView.setVisibility(View.GONE);
        }

        // Hides the auto row and its divider for every allow_order value, including "2".
        autoLayout.setVisibility(View.GONE);
        autoView.setVisibility(View.GONE);

        checkLayout = (LinearLayout) findViewById(R.id.ll_cheak);
        updateLayout = (LinearLayout) findViewById(R.id.ll_update);
        radioOne = (RadioButton) findViewById(R.id.rb_one);
        radioTwo = (RadioButton) findViewById(R.id.rb_two);
        settingPrefs = getSharedPreferences("setting", MODE_PRIVATE);
        autoSwitch = (SwitchButton) findViewById(R.id.switchButton);
        lightSwitch = (SwitchButton) findViewById(R.id.switchButton1);
        broadcastSwitch = (SwitchButton) findViewById(R.id.switchButton2);

        // When nothing is stored, auto defaults to off and light and broadcast default to on.
        autoSwitch.setChecked(settingPrefs.getBoolean("isAuto", false));
        lightSwitch.setChecked(settingPrefs.getBoolean("isLight", true));
        broadcastSwitch.setChecked(settingPrefs.getBoolean("isBroadcast", true));

        // Listeners are attached only after the stored states are applied, so restoring the
        // switches does not write preferences back or touch the wake lock.
        autoSwitch.setOnCheckedChangeListener(this);
        lightSwitch.setOnCheckedChangeListener(this);
        broadcastSwitch.setOnCheckedChangeListener(this);

        // Selects the second option on every launch; the choice is not read from or written to
        // preferences.
        radioTwo.setChecked(true);
        radioOne.setOnClickListener(this);
        radioTwo.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        suggestLayout = (LinearLayout) findViewById(R.id.ll_suggest);
        suggestLayout.setOnClickListener(this);
        contactLayout = (LinearLayout) findViewById(R.id.ll_contact);
        contactLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        faceLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        allLineLayout.setOnClickListener(this);
        orderTypeLayout.setOnClickListener(this);
        preferenceLayout.setOnClickListener(this);
        exitButton = (Button) findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);
        cityText = (TextView) findViewById(R.id.tv_city);
        offlineLayout = (LinearLayout) findViewById(R.id.ll_offline);
        offlineLayout.setOnClickListener(this);
        removeLayout = (LinearLayout) findViewById(R.id.ll_remove);
        removeLayout.setOnClickListener(this);
        clearLayout = (LinearLayout) findViewById(R.id.ll_clear);
        clearLayout.setOnClickListener(this);
        downloadText = (TextView) findViewById(R.id.tv_download);
    }


    /**
     * Returns true when the rmaps table has at least one row for the city id; duplicate rows still
     * count as one answer. The cursor is closed on both paths.
     */
    private boolean hasOfflineMap(String city_id) {
        Cursor cursor = database.rawQuery("select * from rmaps where city_id=?",
                new String[]{city_id});
        if (cursor.getCount() != 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    @Override
    public void onClick(View v) {
        // One intent is shared by every navigation row. REORDER_TO_FRONT brings an existing
        // instance of the target activity forward instead of stacking a new one.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;

            case R.id.ll_all_line:
                intent.setClass(this, AllLineActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_order_type:
                intent.setClass(this, OrderTypeActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_preference:
                intent.setClass(this, PreferenceActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_offline:
                startOfflineDownload();
                break;
            case R.id.ll_remove:
                // cityCode is still -1 while no usable location has arrived, so removal waits for
                // the listener.
                if (cityCode == -1) {
                    Toast.makeText(this, "正在定位，请稍候..", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // The SDK remove runs only when rmaps records that the city was downloaded.
                if (!hasOfflineMap("" + cityCode)) {
                    Toast.makeText(this, "未下载过该城市地图", Toast.LENGTH_SHORT).show();
                    return;
                }
                removeOfflineMap();
                break;

            case R.id.ll_face:
                intent.setClass(this, FaceFunctionActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_change_password:
                intent.setClass(this, ChangePasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_cheak:
                intent.setClass(this, CheakActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_clear:
                // Deletes every row of the neworder table; the rmaps records of offline maps are
                // not touched.
                String sql = "delete from neworder";
                database.execSQL(sql);
                Toast.makeText(this, "清除缓存成功",Toast.LENGTH_LONG).show();
                break;

            case R.id.ll_update:
                appHelper.checkVersion(true);
                break;

            case R.id.ll_suggest:
                PgyFeedback.getInstance().showDialog(this);
                break;

            case R.id.ll_contact:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. An empty "police_phone" yields "tel:" and the dialer opens with no number.
                intent.setAction("android.intent.action.DIAL");
                intent.setData(Uri.parse("tel:"
                        + userPrefs.getString("police_phone", "")));
                startActivity(intent);
                break;

            case R.id.btn_exit:
                // Logging out is blocked while MainActivity still holds a current order.
                if (MainActivity.instance.currentOrder != null) {
                    Toast.makeText(
                            this,
                            "请先接受或放弃未处理订单！",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                exitDialog.show();
                break;
        }
    }

    /**
     * Requests a high-accuracy fix in bd09ll coordinates every 10000 ms. The listener stops the
     * client after its first fix that is neither null nor a server error, so polling continues
     * only until a usable fix arrives.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll"); // 设置返回的定位结果坐标系
        int span = 10000;
        option.setScanSpan(span); // 设置发起定位请求的间隔，单位ms
        option.setIsNeedAddress(true); // 需要地址信息
        option.setOpenGps(true); // 使用gps
        option.setLocationNotify(true); // gps有效时输出GPS结果
        option.setIsNeedLocationDescribe(true); // 需要位置语义化结果
        option.setIsNeedLocationPoiList(true); // 需要POI结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false); // 过滤gps仿真结果
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses an in-progress download for cityCode. Nothing here resumes it;
        // tapping the offline row again goes through startOfflineDownload.
        MKOLUpdateElement updateInfo = offlineMap.getUpdateInfo(cityCode);
        if (updateInfo != null) {
            if (updateInfo.status == MKOLUpdateElement.DOWNLOADING) {
                offlineMap.pause(cityCode);
            }
        }

        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Stops location updates while the screen is not visible. The shown code starts the client
        // only in initLocation.
        locationClient.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the offline map SDK, location client, crash reporting, the finish receiver and
        // the database, matching what onCreate set up.
        offlineMap.destroy();
        locationClient.stop();
        PgyCrashManager.unregister();
        unregisterReceiver(finishReceiver);
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Sets MainActivity's foreground flag whenever this screen resumes.
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);
        super.onResume();
    }
    public void startOfflineDownload() {
        // A city already recorded in rmaps is not downloaded again.
        if (hasOfflineMap("" + cityCode)) {
            Toast.makeText(this, "地图已存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // When the SDK refuses to start for cityCode (for example before a location arrives), the
        // failure toast is shown and pauseOfflineDownload then shows its own pause toast.
        if (false == offlineMap.start(cityCode)) {
            Toast.makeText(this, "获取城市编号失败", Toast.LENGTH_SHORT).show();
            pauseOfflineDownload();
            return;
        }
        Toast.makeText(this, "开始下载离线地图", Toast.LENGTH_SHORT).show();
    }

    public void pauseOfflineDownload() {
        offlineMap.pause(cityCode);
        Toast.makeText(this, "暂停下载离线地图", Toast.LENGTH_SHORT).show();
    }
    /**
     * Removes the map through the SDK, resets the status label and deletes the rmaps record, so a
     * later hasOfflineMap check returns false.
     */
    public void removeOfflineMap() {
        offlineMap.remove(cityCode);
        Toast.makeText(this, "已删除离线地图", Toast.LENGTH_SHORT).show();
        downloadText.setText("未下载");
        deleteOfflineRecord("" + cityCode);
    }
    /**
     * Inserts without checking for an existing row. deleteOfflineRecord removes every row for the
     * id, so repeated records are cleared together.
     */
    private void saveOfflineRecord(String city_id){
        ContentValues cv = new ContentValues();
        cv.put("city_id", city_id);
        database.insert("rmaps", null, cv);
    }

    public void deleteOfflineRecord(String city_id){
        String sql = "delete from rmaps where city_id=?";
        database.execSQL(sql, new Object[]{city_id});
    }

    public class CityLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // On a null result or a server error the method returns without stopping the client,
            // so the 10-second polling keeps going until a usable fix arrives.
            if (location == null)
                return;
            if (location.getLocType() == BDLocation.TypeServerError)
                return;
            try {
                // The label is set from getCity() before the code is parsed. A null city shows as
                // "[null]".
                cityText.setText("[" + location.getCity() + "]");
                // A null city code makes the rawQuery bind fail. A non-numeric one makes parseInt
                // throw. Either way the catch shows the failure label and cityCode keeps its
                // earlier value.
                if (hasOfflineMap(location.getCityCode())) {
                    downloadText.setText("已有该城市的离线地图");
                } else {
                    downloadText.setText("未下载");
                }
                cityCode = Integer.parseInt(location.getCityCode());
            } catch (Exception e) {
                cityText.setText("[获取城市失败]");
                Toast.makeText(SettingsActivity.this, "获取城市失败", Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, so one usable callback ends location updates.
                locationClient.stop();
            }
        }
    }

    /**
     * Registered in onCreate for the "com.draratra.driver.showmain" action and unregistered in
     * onDestroy. It closes this screen only when the intent's "type" extra is 1; a missing extra
     * reads as 0.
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

    @Override
    public void onGetOfflineMapState(int type, int state) {

        // Only download updates are handled. For these, state carries the city id that
        // getUpdateInfo looks up.
        switch (type) {
            case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
                MKOLUpdateElement update = offlineMap.getUpdateInfo(state);
                if (update != null) {
                    // With ratio 45 the label reads "<cityName> : 45%". The doubled percent sign
                    // prints a literal %.
                    downloadText.setText(String.format("%s : %d%%",
                            update.cityName, update.ratio));
                    // At 100 the progress text is replaced by the success text. The rmaps record
                    // is saved under the located cityCode, not the id in this update.
                    if (update.ratio == 100) {
                        Toast.makeText(SettingsActivity.this, "下载完成",
                                Toast.LENGTH_SHORT).show();
                        downloadText.setText("下载成功");
                        saveOfflineRecord("" + cityCode);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each change is committed at once; commit writes synchronously.
        SharedPreferences.Editor editor = settingPrefs.edit();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        switch (buttonView.getId()) {
            case R.id.switchButton:
                editor.putBoolean("isAuto", isChecked);
                editor.commit();
                break;
            case R.id.switchButton1:
                editor.putBoolean("isLight", isChecked);
                editor.commit();
                // The light switch also acquires or releases the wake lock held by
                // MainActivity.instance at the moment it is toggled.
                if (isChecked) {
                    MainActivity.instance.acquireWakeLock();
                } else {
                    MainActivity.instance.releaseWakeLock();
                }
                break;
            case R.id.switchButton2:
                editor.putBoolean("isBroadcast", isChecked);
                editor.commit();
                break;
        }
    }

    /**
     * Deletes the face data stored for uid on a background thread while a loading dialog is shown.
     * A response whose text contains no "error_code" counts as success and clears the "face"
     * preference. Otherwise the face switch is set back on and a retry toast appears. Both
     * outcomes reach the UI through runOnUiThread and dismiss the dialog.
     */
    public void deleteFaceData(final AipFace client, final String uid) {
        final Dialog dialog = AppUtils.createLoadingDialog(
                SettingsActivity.this, "正在删除相关数据...");
        dialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject res = null;
                res = client.deleteUser(uid);
                if (!res.toString().contains("error_code")) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(SettingsActivity.this, "关闭人脸认证成功",
                                    Toast.LENGTH_LONG).show();
                            SharedPreferences.Editor editor = settingPrefs.edit();
                            editor.putBoolean("face", false);
                            editor.commit();
                            dialog.dismiss();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The listener is detached while the switch is reset, so
                            // setChecked(true) does not reach this activity's onCheckedChanged; it
                            // is reattached afterwards.
                            faceSwitch
                                    .setOnCheckedChangeListener(null);
                            faceSwitch.setChecked(true);
                            faceSwitch
                                    .setOnCheckedChangeListener(SettingsActivity.this);
                            Toast.makeText(SettingsActivity.this, "关闭失败，请重试",
                                    Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1069 for request 1068 opens FaceActivity again with type "add" under the same
        // request code, so its result comes back here. Result 1070 for 1068 clears "face". For
        // request 1071, 1069 starts deleteFaceData with the stored phone as uid, and 1070 sets
        // "face" back to true.
        if (requestCode == 1068 && resultCode == 1069) {
            Intent intent = new Intent(SettingsActivity.this, FaceActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("type", "add");
            startActivityForResult(intent, 1068);
        } else if (requestCode == 1068 && resultCode == 1070) {
            SharedPreferences.Editor editor = settingPrefs.edit();
            editor.putBoolean("face", false);
            editor.commit();
            // The switch is updated with its listener detached, so this preference write is the
            // only one made.
            faceSwitch.setOnCheckedChangeListener(null);
            faceSwitch.setChecked(false);
            faceSwitch.setOnCheckedChangeListener(this);
        } else if (requestCode == 1071 && resultCode == 1069) {
            deleteFaceData(TApplication.aipFace, userPrefs.getString(
                    "phone", ""));
        } else if (requestCode == 1071 && resultCode == 1070) {
            SharedPreferences.Editor editor = settingPrefs.edit();
            editor.putBoolean("face", true);
            editor.commit();
            faceSwitch.setOnCheckedChangeListener(null);
            faceSwitch.setChecked(true);
            faceSwitch
                    .setOnCheckedChangeListener(this);
        }
    }
}
