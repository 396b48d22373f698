/*
 * Shows the signed-in driver's profile and lets the driver view the identity photo or pick and
 * upload a new head photo. onCreate wires the views, publishes the activity through the static
 * instance field and asks DriverApi to load the driver info. showInfo and loadIdentityImage are
 * public methods that fill the text fields and the identity image. Upload progress arrives as a
 * broadcast handled by UploadReceiver, which locks the head image while an upload runs, and a
 * second broadcast with type 1 closes the screen; both receivers are registered in onCreate and
 * unregistered in onDestroy.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.util.BitmapUtils;
import com.draratra.xfqc.driver.util.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;
import com.yancy.imageselector.GlideLoader;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.a_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;

public class InformationActivity extends Activity implements View.OnClickListener {
    private TextView phoneText;
    private TextView nameText;
    private TextView carTypeText;
    private TextView identityText;
    private TextView licenceText;
    private TextView drivingLicenseText;
    private TextView certificateText;
    /**
     * Public so code outside the activity can reach the two images, for example through the static
     * instance.
     */
    public ImageView headView, identityImage;
    private View backButton;
    private TextView clickHint;
    private DriverApi driverApi;

    private UploadReceiver uploadReceiver;
    private FinishReceiver finishReceiver;
    /**
     * Points at the live screen between onCreate and onDestroy, and is null otherwise.
     */
    public static InformationActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        initViews();
        // Set only after initViews, so code that reaches the activity through instance finds its
        // views already assigned.
        instance = this;
        driverApi = new DriverApi(this);
        // The activity passes itself, so the loaded data can come back to the public showInfo and
        // loadIdentityImage methods.
        driverApi.loadDriverInfo(this);
        IntentFilter uploadFilter = new IntentFilter("com.draratra.driver.uploadhead");
        uploadReceiver = new UploadReceiver();
        // A failed registration is swallowed so the screen still opens; the head image then simply
        // never shows upload progress.
        try {
            registerReceiver(uploadReceiver, uploadFilter);
        } catch (Exception e) {
        }
        TApplication.getInstance().addActivity(this);
        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
        try {
            registerReceiver(finishReceiver, intentFilter);
        } catch (Exception e) {
        }
        PgyCrashManager.register(this);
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

    private void initViews() {
        phoneText = (TextView) findViewById(R.id.tv_phone);
        nameText = (TextView) findViewById(R.id.tv_name);
        identityText = (TextView) findViewById(R.id.tv_identity);
        licenceText = (TextView) findViewById(R.id.tv_licence);
        carTypeText = (TextView) findViewById(R.id.tv_car_type);
        drivingLicenseText = (TextView) findViewById(R.id.tv_driving_license);
        certificateText = (TextView) findViewById(R.id.tv_certificate);
        clickHint = (TextView) findViewById(R.id.tv_click);
        headView = (ImageView) findViewById(R.id.iv_head);
        headView.setOnClickListener(this);
        identityImage = (ImageView) findViewById(R.id.iv_identity);
        identityImage.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        unregisterReceiver(uploadReceiver);
        PgyCrashManager.unregister();
        // Cleared only if it still points here, so destroying an older screen after a newer one
        // has been created leaves the newer reference intact.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Writes each value into its label unchanged; no formatting or null check is done here.
     */
    public void showInfo(String phone, String name, String identity, String licence, String car_type,
                         String driving_license, String certificate) {
        phoneText.setText(phone);
        nameText.setText(name);
        identityText.setText(identity);
        licenceText.setText(licence);
        carTypeText.setText(car_type);
        drivingLicenseText.setText(driving_license);
        certificateText.setText(certificate);

    }

    public void loadIdentityImage(String identityImg) {
        loadImage(identityImg, identityImage, identityImg);
    }

    public void loadImage(String url, final ImageView view, final String identity_img) {
        // The address reaches the request only through the static HttpUtil.baseUrl field, since
        // get takes just the handler, so it is assigned immediately before the call.
        HttpUtil.baseUrl = url;
        HttpUtil.get(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                File dir = getCacheDir();
                // The cache file name is fixed, so each successful load overwrites the same file
                // whichever view it was for.
                File file = new File(dir, "identity_img.png");
                // Decoded with a 500 by 500 bound; a body that is not an image gives null and
                // falls back to the default photo.
                Bitmap bitmap = BitmapUtils.decodeBitmap(responseBody, 500, 500);
                if (bitmap == null) {
                    view.setImageResource(R.drawable.im_defult_photo);
                } else {
                    view.clearAnimation();
                    view.setImageBitmap(bitmap);
                    try {
                        // The raw response bytes are cached, not the scaled bitmap, and the URL is
                        // remembered under identity_img in the info preferences only if that write
                        // succeeds.
                        FileOutputStream outputStream = new FileOutputStream(file);
                        outputStream.write(responseBody);
                        outputStream.close();
                        SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("identity_img", identity_img);
                        editor.commit();
                        view.clearAnimation();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the loading animation is stopped, so the view keeps whatever
                // image it already showed.
                view.clearAnimation();
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Built once for every case, but only the identity branch starts it; the flag brings an
        // existing HeadImageActivity to the front instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_identity:
                intent.setClass(this, HeadImageActivity.class);
                intent.putExtra("head", false);
                startActivity(intent);
                // startActivity returns before the new screen is created, so the shared image is
                // handed over in time even though it is set afterwards.
                HeadImageActivity.setSharedImage(identityImage);
                break;
            case R.id.iv_head:
                // The picker options are passed exactly as written; 1000 is also the request code
                // onActivityResult accepts.
                ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
                        .e(getResources().getColor(R.color.theme_color))
                        .b(getResources().getColor(R.color.theme_color))
                        .d(getResources().getColor(R.color.white))
                        .c(getResources().getColor(R.color.white))
                        .b()
                        .f(1)
                        .a()
                        .a("/ImageSelector/Pictures")
                        .c()
                        .a(1000)
                        .d();
                a_2.a(this, imageConfig);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled pick, is ignored.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (data != null) {
                List<String> pathList = data.getStringArrayListExtra("select_result");
                for (String path : pathList) {
                    // Each selected path starts its own upload against headView, so picking
                    // several images sends several uploads.
                    driverApi.uploadHeadImage(path, headView);
                }
            }
        }
    }

    class UploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The upload extra drives two states: load shows the spinner and locks the image, end
            // restores it; any other value leaves the screen unchanged.
            if (intent.getStringExtra("upload").equals("load")) {
                headView.setImageResource(R.drawable.publicloading);
                // Disabled while loading so the driver cannot open the picker again mid-upload.
                headView.setEnabled(false);
                clickHint.setVisibility(View.GONE);
                Animation animation =
                        AnimationUtils.loadAnimation(context, R.anim.loading_animation);
                headView.startAnimation(animation);
            } else if (intent.getStringExtra("upload").equals("end")) {
                headView.clearAnimation();
                clickHint.setVisibility(View.VISIBLE);
                headView.setEnabled(true);
            }
        }
    }

    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type reads as 0, so only an explicit type of 1 closes this screen.
            if (intent.getIntExtra("type", 0) == 1) {
                finish();
            }
        }
    }
}
