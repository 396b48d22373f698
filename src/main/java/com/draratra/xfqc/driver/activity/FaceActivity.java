/*
 * Runs face capture and face checks against an AipFace client for the account whose phone number
 * is stored in the "user" preferences. The caller picks the mode with a "type" extra: add, update,
 * verify, work or login. The extra sets the title, and it decides what happens when CameraView
 * reports a face. Each detected face is saved as an image under the external storage face/ folder,
 * and its path is handed to the matching handler. Each handler shows a loading dialog, calls the
 * client on a new thread and posts back to the UI thread. There it shows a toast, dismisses the
 * dialog and deletes the image, then either resets the camera for another try or finishes.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.aip.face.AipFace;
import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.util.AppUtils;
import com.draratra.xfqc.driver.util.JsonUtil;
import com.draratra.xfqc.driver.view.CameraView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 人脸识别信息采集
 */
public class FaceActivity extends Activity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backView;
    private CameraView cameraView;
    /**
     * Holds the "user" preferences; their "phone" value is the user id for every AipFace call made
     * here.
     */
    private SharedPreferences preferences;

    // 光照值
    private int lightValue = 0;
    // 光照值管理对象
    private SensorManager sensorManager;
    // 光照传感器
    private Sensor sensor;
    // 传感器监听器对象
    private FaceSensorListener sensorListener;

    // 添加的调用次数
    private int addCount = 0;

    // 更新的次数
    private int updateCount = 0;

    /**
     * Without a front camera, only a toast is shown, so preferences, the sensor and every view
     * listener stay unset; onDestroy checks sensorManager for null for this reason.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_face);

        if(!hasFrontCamera()){
            Toast.makeText(this, "\u6ca1\u6709\u524d\u7f6e\u6444\u50cf\u5934", Toast.LENGTH_SHORT).show();
        } else {
            preferences = getSharedPreferences("user", MODE_PRIVATE);

            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            sensorListener = new FaceSensorListener();// 创建监听器
            // The light listener keeps lightValue current at normal sensor rate until onDestroy.
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);

            // Views are wired last because the face handlers read preferences, which must already
            // be loaded when the first face arrives.
            initViews();
        }

    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        // Requires a non-null "type" extra, since every branch below and in the face callback
        // calls equals on it; a value outside the five handled ones keeps the layout's title.
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        if(getIntent().getStringExtra("type").equals("add")){
            titleView.setText("\u4eba\u8138\u4fe1\u606f\u91c7\u96c6");
        } else if(getIntent().getStringExtra("type").equals("update")){
            titleView.setText("\u91cd\u8bbe\u4eba\u8138\u4fe1\u606f");
        } else if(getIntent().getStringExtra("type").equals("verify")){
            titleView.setText("\u4eba\u8138\u8ba4\u8bc1");
        } else if(getIntent().getStringExtra("type").equals("work")){
            titleView.setText("\u4eba\u8138\u8ba4\u8bc1");
        } else if(getIntent().getStringExtra("type").equals("login")){
            titleView.setText("\u4eba\u8138\u8ba4\u8bc1");
            // In login mode the back arrow is hidden, so the on-screen arrow cannot close this
            // screen.
            backView.setVisibility(View.INVISIBLE);
        }

        cameraView = (CameraView) findViewById(R.id.camera_view);
        // Each detection saves the bitmap first; every handler then owns the returned path and
        // deletes that file when its request ends, whether it succeeded or failed.
        cameraView.setOnFaceDetectedListener(new CameraView.FaceDetectedListener() {
            @Override
            public void onFaceDetected(final Bitmap bm) {
                // 将Bitmap保存到face目录
                final String path = AppUtils.saveBitmap(bm, Environment.getExternalStorageDirectory().getAbsolutePath() + "/face/");

                // Login mode skips the AipFace client and passes the image file to
                // DriverApi.recognizeFace together with the camera view.
                if(getIntent().getStringExtra("type").equals("add")) {
                    // 创建人脸
                    addUser(TApplication.aipFace, path);
                } else if(getIntent().getStringExtra("type").equals("verify")) {
                    // 认证人脸
                    verifyUser(TApplication.aipFace, path);
                } else if(getIntent().getStringExtra("type").equals("update")) {
                    // 更新人脸
                    updateUser(TApplication.aipFace, path);
				} else if(getIntent().getStringExtra("type").equals("login")){
                    // 认证人脸
					new DriverApi(FaceActivity.this).recognizeFace(cameraView, new File(path));
				} else if(getIntent().getStringExtra("type").equals("work")) {
                    // 认证人脸
                    workVerify(TApplication.aipFace, path);
                }
            }
        });
    }

    /**
     * Replaces the stored face for the phone user, which takes two successful uploads. The first
     * success resets the camera for a second capture, and the second success closes the screen.
     */
    public void updateUser(final AipFace client, final String path){
        final Dialog dialog = AppUtils.createLoadingDialog(this, "\u6b63\u5728\u5904\u7406\u6570\u636e...");
        // If showing the dialog throws, the method returns before starting any request.
        try {
            dialog.show();
        } catch (Exception e){
            return;
        }

        final ArrayList<String> paths = new ArrayList<>();
        paths.add(path);

        // The phone number is read on the UI thread before the worker starts, and an absent value
        // becomes the empty string.
        final String phone = preferences.getString("phone", "");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Success is judged only by the text "error_code" not appearing anywhere in the
                // serialised response.
                JSONObject res = client.updateUser(phone, paths);
                if(!res.toString().contains("error_code")){
                    // 采集成功
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 记录调用次数
                            updateCount++;

                            // 如果是第一次调用,那么让用户再来一个
                            if(updateCount == 1){
                                // updateCount is raised on the UI thread just before this check; 1
                                // means only the first of the two uploads is done.
                                Toast.makeText(FaceActivity.this, "\u8bb0\u5f55\u6210\u529f,\u518d\u6765\u4e00\u6b21", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                File file = new File(path);
                                file.delete();
                                cameraView.reset();
                            } else if(updateCount == 2){ // 调用2次了之后 那么完成就行
                                // On the second success the screen finishes and no broadcast is
                                // sent, unlike the add flow.
                                Toast.makeText(FaceActivity.this, "\u8bb0\u5f55\u6210\u529f", Toast.LENGTH_SHORT).show();

                                dialog.dismiss();
                                File file = new File(path);
                                file.delete();
                                finish();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failure leaves updateCount unchanged, so the same step of the
                            // two-upload sequence is attempted again after the reset.
                            Toast.makeText(FaceActivity.this, "\u8bb0\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();

                            File file = new File(path);
                            file.delete();

                            cameraView.reset();
                        }
                    });
                }
            }
        }).start();
    }

    // 添加人脸
    public void addUser(final AipFace client, final String path){
        // Registers the phone user's face in two rounds. addCount is raised after each successful
        // upload: at 1 the camera resets for another capture, and at 2 the screen announces
        // completion and finishes.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);

        final Dialog dialog = AppUtils.createLoadingDialog(this, "\u6b63\u5728\u5904\u7406\u6570\u636e...");
        try {
            dialog.show();
        } catch (Exception e){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The phone number is read on the worker thread; an empty value stops the flow
                // before any request is made.
                String phone = preferences.getString("phone", "");
                if(phone.equals("")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FaceActivity.this, "\u83b7\u53d6\u5e10\u53f7\u5931\u8d25\uff0c\u8bf7\u91cd\u542f\u5e94\u7528\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            new File(path).delete();
                        }
                    });
                } else {
                    // The user id is the phone number, the description is a fixed prefix followed
                    // by the phone, a fixed group name is passed as the third argument, and the
                    // list holds the single saved image.
                    JSONObject res = client.addUser(phone, "\u5e10\u53f7\uff1a" + phone, "\u5e78\u798f\u4e13\u8f66\u53f8\u673a", paths);
                    // 采集成功
                    if(!res.toString().contains("error_code")){
                        // The counter is raised on the worker before posting, so the posted block
                        // sees the new value, for example 1 after the first success.
                        addCount++;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 如果是第一次调用,那么让用户再来一个
                                if(addCount == 1){
                                    Toast.makeText(FaceActivity.this, "\u8bb0\u5f55\u6210\u529f,\u518d\u6765\u4e00\u6b21", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                    File file = new File(path);
                                    file.delete();
                                    cameraView.reset();
                                } else if(addCount == 2){ // 调用2次了之后 那么完成就行
                                    Toast.makeText(FaceActivity.this, "\u8bb0\u5f55\u6210\u529f", Toast.LENGTH_SHORT).show();

                                    dialog.dismiss();
                                    File file = new File(path);
                                    // After the second success a com.draratra.xfqc.Refresh
                                    // broadcast goes out; FaceFunctionActivity's RefreshReceiver
                                    // answers it by calling saveFaceLogin with "1" and "1".
                                    file.delete();

                                    // 发送刷新广播
                                    sendBroadcast(new Intent("com.draratra.xfqc.Refresh"));
                                    finish();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FaceActivity.this, "\u8bb0\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();

                                cameraView.reset();

                                dialog.dismiss();
                                File file = new File(path);
                                file.delete();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    // 校验人脸
    public void verifyUser(final AipFace client, final String path){
        // Checks the captured face against the phone user's stored face. The screen stays open
        // after both a match and a mismatch, so checks repeat until the user leaves.
        final ArrayList<String> paths = new ArrayList<>();
        paths.add(path);

        final HashMap<String, Object> options = new HashMap<String, Object>(1);
        // top_num is set to the list size, which is 1 here because exactly one path was added.
        options.put("top_num", paths.size());

        final Dialog dialog = AppUtils.createLoadingDialog(this, "\u6b63\u5728\u8bc6\u522b\u4e2d...");
        try {
            dialog.show();
        } catch (Exception e){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String phone = preferences.getString("phone", "");
                if(phone.equals("")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FaceActivity.this, "\u83b7\u53d6\u5e10\u53f7\u5931\u8d25\uff0c\u8bf7\u91cd\u542f\u5e94\u7528\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            new File(path).delete();
                        }
                    });
                } else {
                    JSONObject res = client.verifyUser(phone, paths, options);
                    // Any response that lacks the text "results" counts as an error, whatever else
                    // it holds.
                    if(!res.toString().contains("results")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FaceActivity.this, "\u8ba4\u8bc1\u51fa\u9519\u5566\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();

                                cameraView.reset();

                                dialog.dismiss();
                                File file = new File(path);
                                file.delete();

                            }
                        });
                    } else {
                        String results = JsonUtil.getJsonString(FaceActivity.this, res.toString(), "results");
                        // Drops the first and last characters of the results string before parsing
                        // it. For a value such as [95.5] this leaves 95.5, which passes the
                        // threshold below.
                        double score = Double.parseDouble(results.substring(1, results.length() - 1));
                        // The match threshold is strictly greater than 90.0, so a score of exactly
                        // 90 is treated as a mismatch.
                        if(score > 90.0){
                            // 认证成功,删除图片后重新开始识别
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A match only shows a toast and resets the camera; it neither
                                    // sets a result nor finishes.
                                    Toast.makeText(FaceActivity.this, "\u8ba4\u8bc1\u6210\u529f", Toast.LENGTH_SHORT).show();

                                    File file = new File(path);
                                    file.delete();

                                    dialog.dismiss();
                                    cameraView.reset();
                                }
                            });
                        } else {
                            // 先提示用户给出文字显示,然后移出识别的图片,开始重新识别
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FaceActivity.this, "\u4f60\u597d\u50cf\u4e0d\u662f\u672c\u4eba\u54df~", Toast.LENGTH_SHORT).show();

                                    File file = new File(path);
                                    file.delete();
                                    dialog.dismiss();
                                    cameraView.reset();
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Runs the same check as verifyUser, but a match sets result code 1069 and closes the
     * screen. A mismatch or an error keeps the screen open and resets the camera.
     */
    public void workVerify(final AipFace client, final String path){
        final ArrayList<String> paths = new ArrayList<>();
        paths.add(path);

        final HashMap<String, Object> options = new HashMap<String, Object>(1);
        options.put("top_num", paths.size());

        final Dialog dialog = AppUtils.createLoadingDialog(this, "\u6b63\u5728\u8bc6\u522b\u4e2d...");
        try {
            dialog.show();
        } catch (Exception e){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String phone = preferences.getString("phone", "");
                if(phone.equals("")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FaceActivity.this, "\u83b7\u53d6\u5e10\u53f7\u5931\u8d25\uff0c\u8bf7\u91cd\u542f\u5e94\u7528\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            new File(path).delete();
                        }
                    });
                } else {
                    // The request, the "results" check, the bracket stripping and the 90.0
                    // threshold repeat verifyUser, so a change to one should be made in both.
                    JSONObject res = client.verifyUser(phone, paths, options);
                    if(!res.toString().contains("results")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FaceActivity.this, "\u8ba4\u8bc1\u51fa\u9519\u5566\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();

                                cameraView.reset();

                                dialog.dismiss();
                                File file = new File(path);
                                file.delete();

                            }
                        });
                    } else {
                        String results = JsonUtil.getJsonString(FaceActivity.this, res.toString(), "results");
                        double score = Double.parseDouble(results.substring(1, results.length() - 1));
                        if(score > 90.0){
                            // 认证成功,返回结果并结束此Activity
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FaceActivity.this, "\u8ba4\u8bc1\u6210\u529f", Toast.LENGTH_SHORT).show();

                                    File file = new File(path);
                                    file.delete();

                                    dialog.dismiss();
                                    // The result code is set before finish so that it reaches the
                                    // activity that started this one for a result.
                                    setResult(1069);
                                    finish();

                                }
                            });
                        } else {
                            // 先提示用户给出文字显示,然后移出识别的图片,开始重新识别
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FaceActivity.this, "\u4f60\u597d\u50cf\u4e0d\u662f\u672c\u4eba\u54df~", Toast.LENGTH_SHORT).show();

                                    File file = new File(path);
                                    file.delete();
                                    dialog.dismiss();
                                    cameraView.reset();
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // sensorManager is null when onCreate found no front camera, because registration was
        // skipped.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        super.onDestroy();
    }

    /************************* 判断前置摄像头 ************************/
    public static boolean hasFrontCamera(){
        // Scans every camera the deprecated Camera API reports and returns on the first
        // front-facing one; with zero cameras the loop never runs and the result is false.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx =0;camIdx<cameraCount;camIdx++){
            Camera.getCameraInfo(camIdx, cameraInfo);
            if(Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing){
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the latest light reading in lux as an int, truncating any fraction, so 123.7 is
     * stored as 123; accuracy changes are ignored.
     */
    private class FaceSensorListener implements SensorEventListener{

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            lightValue = (int) sensorEvent.values[0];
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

	/**
	 * Only the back arrow is handled. It finishes the screen, which is why hiding it in login mode
	 * removes that way out.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.iv_back:
				finish();
				break;
		}
	}
}
