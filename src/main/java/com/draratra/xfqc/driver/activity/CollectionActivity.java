/*
 * Lets a driver keep one payment QR code image per tab and shows the image for the selected tab:
 * tab 1 uses the name stored under alipay_two_code and tab 2 the one under wechat_two_code. Image
 * file names come from the "user" preferences and from a broadcast, and the images are read from a
 * DriverTwoCode folder on external storage. A tab with no name or no file shows the add-image
 * layout instead of the image. Radio clicks, horizontal swipes on either view and the broadcast
 * all read and write currentTab and the two name fields. The picker opened from the add button or
 * a long press returns through onActivityResult, which uploads each chosen image for the current
 * tab through DriverApi.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.driver.util.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yancy.imageselector.GlideLoader;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CollectionActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
    private ImageView backView;
    private TextView courseText;
    private RadioButton alipayRadio;
    private RadioButton wechatRadio;
    private ImageView twoCodeView;
    private ImageView addImageView;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it can change the code names only
     * while this screen exists.
     */
    private QrCodeReceiver receiver;
    private SharedPreferences prefs;
    /**
     * File name, relative to cacheDir, of the tab 1 image; an empty string means no code is set.
     * It is read from prefs in initViews and may be replaced by the receiver.
     */
    private String alipayCode;
    private String wechatCode;
    /**
     * Folder holding both code images; every image path here is built as cacheDir + "/" + name.
     */
    private File cacheDir;
    private DriverApi driverApi;
    private LinearLayout addImageLayout;
    /**
     * Selected tab, 1 or 2, matching the checked radio button; onActivityResult also passes it to
     * uploadPaymentCode as the string "1" or "2".
     */
    int currentTab = 1;
    /**
     * X positions, in view pixels, of the current gesture's ACTION_DOWN and its latest
     * ACTION_MOVE, shared by both touch listeners so a swipe is measured the same way on either
     * view.
     */
    float downX = 0;
    float lastX = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        prefs = getSharedPreferences("user", MODE_PRIVATE);
        // cacheDir must exist before initViews runs, because initViews checks for the image files
        // inside it.
        cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "DriverTwoCode");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Universal Image Loader has to be initialised before initViews can call displayImage.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        initViews();
        // Created after initViews because setImageView needs twoCodeView to be found already.
        driverApi = new DriverApi(this);
        driverApi.setImageView(twoCodeView);
        receiver = new QrCodeReceiver();
        IntentFilter filter = new IntentFilter("com.draratra.driver.changeurl");
        // Only this app's broadcasts reach the receiver: from Android 13 it is not exported, before that
        // a sender needs the app's own signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, "com.draratra.xfqc.permission.CHANGE_URL", null);
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity that owns its views.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void initViews() {
        alipayRadio = (RadioButton) findViewById(R.id.radio0);
        wechatRadio = (RadioButton) findViewById(R.id.radio1);
        alipayRadio.setOnClickListener(this);
        wechatRadio.setOnClickListener(this);
        twoCodeView = (ImageView) findViewById(R.id.iv_two_code);
        addImageView = (ImageView) findViewById(R.id.iv_add_image);
        addImageLayout = (LinearLayout) findViewById(R.id.ll_add_image);
        backView = (ImageView) findViewById(R.id.iv_back);
        courseText = (TextView) findViewById(R.id.tv_course);
        addImageView.setOnClickListener(this);
        backView.setOnClickListener(this);
        courseText.setOnClickListener(this);
        twoCodeView.setOnLongClickListener(this);
        // Empty defaults make a missing key behave the same as no code being set.
        alipayCode = prefs.getString("alipay_two_code", "");
        wechatCode = prefs.getString("wechat_two_code", "");
        // Startup shows tab 1, which matches the initial currentTab value of 1.
        File alipay_file = new File(cacheDir + "/" + alipayCode);
        if (!alipayCode.equals("") && alipay_file.exists()) {
            addImageLayout.setVisibility(View.GONE);
            twoCodeView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("file://" + cacheDir + "/" + alipayCode, twoCodeView);
        } else {
            addImageLayout.setVisibility(View.VISIBLE);
            twoCodeView.setVisibility(View.GONE);
        }

        // On tab 1, a leftward swipe of more than 250 px (lastX below downX) switches to tab 2,
        // and on tab 2 a rightward swipe of the same size switches back. For example, a press at
        // x=600 with the last move at x=300 gives -300, so tab 1 goes to tab 2, while a 200 px
        // swipe changes nothing.
        twoCodeView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                File alipay_file = new File(cacheDir + "/" + alipayCode);
                File wechat_file = new File(cacheDir + "/" + wechatCode);
                if (currentTab == 1) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            lastX = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            if (lastX - downX < 0 && Math.abs(lastX - downX) > 250) {
                                // Calling setChecked from code does not fire the radio's click
                                // listener, so the visibility and currentTab updates are repeated
                                // here instead of being left to onClick.
                                wechatRadio.setChecked(true);
                                if (!wechatCode.equals("") && wechat_file.exists()) {
                                    addImageLayout.setVisibility(View.GONE);
                                    twoCodeView.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().displayImage("file://" + cacheDir + "/" + wechatCode, twoCodeView);
                                } else {
                                    addImageLayout.setVisibility(View.VISIBLE);
                                    twoCodeView.setVisibility(View.GONE);
                                }
                                currentTab = 2;
                            }
                            break;
                    }

                } else if (currentTab == 2) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            lastX = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            if (lastX - downX > 0 && Math.abs(lastX - downX) > 250) {
                                alipayRadio.setChecked(true);
                                if (!alipayCode.equals("") && alipay_file.exists()) {
                                    addImageLayout.setVisibility(View.GONE);
                                    twoCodeView.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().displayImage("file://" + cacheDir + "/" + alipayCode, twoCodeView);
                                } else {
                                    addImageLayout.setVisibility(View.VISIBLE);
                                    twoCodeView.setVisibility(View.GONE);
                                }
                                currentTab = 1;
                            }
                            break;
                    }
                }
                // Returning false lets the image's own touch handling continue, which is what
                // still delivers a long press to onLongClick.
                return false;
            }
        });

        // Uses the same swipe logic as twoCodeView, so swiping works whether the tab shows an
        // image or the add layout.
        addImageLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                File alipay_file = new File(cacheDir + "/" + alipayCode);
                File wechat_file = new File(cacheDir + "/" + wechatCode);
                if (currentTab == 1) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            lastX = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            if (lastX - downX < 0 && Math.abs(lastX - downX) > 250) {
                                wechatRadio.setChecked(true);
                                if (!wechatCode.equals("") && wechat_file.exists()) {
                                    addImageLayout.setVisibility(View.GONE);
                                    twoCodeView.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().displayImage("file://" + cacheDir + "/" + wechatCode, twoCodeView);
                                } else {
                                    addImageLayout.setVisibility(View.VISIBLE);
                                    twoCodeView.setVisibility(View.GONE);
                                }
                                currentTab = 2;
                            }
                            break;
                    }

                } else if (currentTab == 2) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            lastX = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            if (lastX - downX > 0 && Math.abs(lastX - downX) > 250) {
                                alipayRadio.setChecked(true);
                                if (!alipayCode.equals("") && alipay_file.exists()) {
                                    addImageLayout.setVisibility(View.GONE);
                                    twoCodeView.setVisibility(View.VISIBLE);
                                    ImageLoader.getInstance().displayImage("file://" + cacheDir + "/" + alipayCode, twoCodeView);
                                } else {
                                    addImageLayout.setVisibility(View.VISIBLE);
                                    twoCodeView.setVisibility(View.GONE);
                                }
                                currentTab = 1;
                            }
                            break;
                    }
                }
                // Returning true consumes every event, so the layout's own touch handling never
                // runs after the swipe check.
                return true;
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Both files are built up front for the radio cases; the other cases ignore them.
        File alipay_file = new File(cacheDir + "/" + alipayCode);
        File wechat_file = new File(cacheDir + "/" + wechatCode);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // A radio click switches tabs directly and sets currentTab to match, applying the same
            // empty-name and missing-file check that the swipes use.
            case R.id.radio0:
                if (!alipayCode.equals("") && alipay_file.exists()) {
                    addImageLayout.setVisibility(View.GONE);
                    twoCodeView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + cacheDir + "/" + alipayCode, twoCodeView);
                } else {
                    addImageLayout.setVisibility(View.VISIBLE);
                    twoCodeView.setVisibility(View.GONE);
                }
                currentTab = 1;
                break;
            case R.id.radio1:
                if (!wechatCode.equals("") && wechat_file.exists()) {
                    addImageLayout.setVisibility(View.GONE);
                    twoCodeView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + cacheDir + "/" + wechatCode, twoCodeView);
                } else {
                    addImageLayout.setVisibility(View.VISIBLE);
                    twoCodeView.setVisibility(View.GONE);
                }
                currentTab = 2;
                break;
            // Opens the image picker; the chosen paths come back through onActivityResult, which
            // accepts only request code 1000.
            case R.id.iv_add_image:
                ImageConfig imageConfig
                        = new ImageConfig.Builder(new GlideLoader())
                        .e(getResources().getColor(R.color.theme_color))
                        .b(getResources().getColor(R.color.theme_color))
                        .d(getResources().getColor(R.color.white))
                        .c(getResources().getColor(R.color.white))
                        .b()
                        .f(1)
                        .a("/ImageSelector/Pictures")
                        .c()
                        .a(1000)
                        .d();
                ImageSelector.open(this, imageConfig);
                break;
            case R.id.tv_course:
                Intent intent = new Intent();
                // REORDER_TO_FRONT brings an already running WebActivity forward instead of
                // stacking another copy; the page URL is appended to the base that
                // AppConfig.getService returns.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setClass(this, WebActivity.class);
                intent.putExtra("title", "获取二维码教程");
                intent.putExtra("url", AppConfig.getService() + "/sectiondr_v_1/active/jiaocheng");
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1000 that carries data is handled, so a
        // cancelled pick leaves the screen as it was.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            List<String> pathList = data.getStringArrayListExtra("select_result");
            // Each selected path is uploaded for the tab that is active now, and DriverApi
            // receives both views along with the path.
            for (String path : pathList) {
                driverApi.uploadPaymentCode(path, currentTab + "", twoCodeView, addImageLayout);
            }
        }
    }

    /**
     * Takes new code names from the broadcast and redraws the current tab. A missing extra keeps
     * the old name, an empty one clears it, and a name that fails isCodeFileName is ignored. Only
     * the in-memory fields change; nothing here writes to prefs.
     */
    class QrCodeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String newAlipayCode = intent.getStringExtra("alipay_two_code");
            if (newAlipayCode != null && isCodeFileName(newAlipayCode)) {
                alipayCode = newAlipayCode;
            }
            String newWechatCode = intent.getStringExtra("wechat_two_code");
            if (newWechatCode != null && isCodeFileName(newWechatCode)) {
                wechatCode = newWechatCode;
            }
            // Unlike the other paths, visibility here depends only on whether the name is empty
            // and not on whether the file exists.
            if (currentTab == 1) {
                if (alipayCode.equals("")) {
                    addImageLayout.setVisibility(View.VISIBLE);
                    twoCodeView.setVisibility(View.GONE);
                } else {
                    addImageLayout.setVisibility(View.GONE);
                    twoCodeView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + cacheDir + "/" + alipayCode, twoCodeView);
                }
            } else if (currentTab == 2) {
                if (wechatCode.equals("")) {
                    addImageLayout.setVisibility(View.VISIBLE);
                    twoCodeView.setVisibility(View.GONE);
                } else {
                    addImageLayout.setVisibility(View.GONE);
                    twoCodeView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + cacheDir + "/" + wechatCode, twoCodeView);
                }
            }
        }
    }

    /**
     * Accepts a name only if it resolves to a file strictly inside cacheDir. For example, "a.png"
     * becomes base + "/a.png" and passes. "../a.png" resolves to cacheDir's parent and fails. "."
     * resolves to cacheDir itself and fails, because the trailing separator is required. The empty
     * string is allowed so that a broadcast can clear a code.
     */
    private boolean isCodeFileName(String name) {
        if (name.isEmpty()) {
            return true;
        }
        try {
            String base = cacheDir.getCanonicalPath();
            String target = new File(cacheDir, name).getCanonicalPath();
            // Canonical paths have ".." parts and symbolic links resolved, so the prefix test
            // compares real locations.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is rejected.
            return false;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.iv_two_code:
                ImageConfig imageConfig
                        = new ImageConfig.Builder(new GlideLoader())
                        .e(getResources().getColor(R.color.theme_color))
                        .b(getResources().getColor(R.color.theme_color))
                        .d(getResources().getColor(R.color.white))
                        .c(getResources().getColor(R.color.white))
                        .b()
                        .f(1)
                        .a("/ImageSelector/Pictures")
                        .c()
                        .a(1000)
                        .d();
                ImageSelector.open(this, imageConfig);
                break;
        }
        return true;
    }
}
