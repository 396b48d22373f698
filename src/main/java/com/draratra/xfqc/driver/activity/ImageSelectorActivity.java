/*
 * Hosts an image-picking fragment and collects the chosen paths into a result intent under
 * "select_result". The fragment reports through the Callback methods: onImageAdded and
 * onImageRemoved keep selectedPaths and the finish button's label and enabled state in step.
 * onSingleImageSelected and onCameraPhotoTaken either return at once or, when imageConfig.a() is
 * true, hand the image to the system crop screen. The cropped file is returned from
 * onActivityResult. The title-bar colors and the starting selection come from the config read in
 * onCreate.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.fragment.ImageSelectorFragment;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.a_2;
import com.yancy.imageselector.c.d;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectorActivity extends FragmentActivity implements ImageSelectorFragment.Callback {

    private TextView rightButton;
    private TextView titleText;
    private RelativeLayout titleBar;
    private ImageConfig imageConfig;
    /**
     * Replaced in applyConfig by the list from imageConfig.n(), changed by the fragment callbacks,
     * and returned as "select_result".
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Written by startCrop before the crop screen opens and read in onActivityResult when it
     * returns.
     */
    private String cropOutputPath;
    private ImageSelectorFinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageselector_activity);
        // The config is obtained before the fragment is added and before applyConfig reads it.
        imageConfig = a_2.a();
        d.a(this, R.id.imageselector_activity_layout, imageConfig.m());
        Fragment imageSelectorFragment = Fragment.instantiate(this, ImageSelectorFragment.class.getName(), null);
        getSupportFragmentManager().beginTransaction().add(R.id.image_grid, imageSelectorFragment).commit();
        // These views must be found before applyConfig, which colors them and sets the initial
        // label.
        rightButton = (TextView) super.findViewById(R.id.title_right);
        titleText = (TextView) super.findViewById(R.id.title_text);
        titleBar = (RelativeLayout) super.findViewById(R.id.imageselector_title_bar_layout);
        applyConfig();
        finishReceiver = new ImageSelectorFinishReceiver();
        IntentFilter filter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, filter);
        // Crash reporting is registered for this screen and unregistered in onDestroy.
        PgyCrashManager.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        PgyCrashManager.unregister();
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

    private void applyConfig() {

        rightButton.setTextColor(imageConfig.l());
        titleText.setTextColor(imageConfig.k());
        titleBar.setBackgroundColor(imageConfig.j());

        // This list can be null, which is why the checks here and in the finish-button listener
        // test for null before size.
        selectedPaths = imageConfig.n();
        View backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back returns RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                closeActivity();
            }
        });

        if (selectedPaths != null && selectedPaths.size() > 0) {
            // With two paths already selected, the label reads the finish text followed by "(2/"
            // and the value of imageConfig.g() and ")".
            rightButton.setText(getResources().getText(R.string.finish) + "(" + selectedPaths.size() + "/" + imageConfig.g() + ")");
            rightButton.setEnabled(true);
        } else {
            rightButton.setText(R.string.finish);
            rightButton.setEnabled(false);
        }

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps with an empty or null selection do nothing.
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("select_result", selectedPaths);
                    setResult(RESULT_OK, intent);
                    closeActivity();
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the crop request (1003) is handled. If the crop is cancelled, this screen stays
        // open with the selection unchanged.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            Intent resultIntent = new Intent();
            // The cropped copy is appended, not the source image, so the result may contain
            // earlier selections followed by the crop.
            selectedPaths.add(cropOutputPath);
            resultIntent.putStringArrayListExtra("select_result", selectedPaths);
            setResult(RESULT_OK, resultIntent);
            closeActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void closeActivity() {
        finish();
    }

    //跳转到裁图页面
    private void startCrop(String srcPath, int aspectX, int aspectY, int outputX, int outputY) {
        File cropFile;
        // The output folder depends on d.b(). It is either external storage plus the subpath from
        // imageConfig.o(), or the app's cache folder; the file name comes from d.c().
        if (d.b()) {
            cropFile = new File(Environment.getExternalStorageDirectory() + imageConfig.o(), d.c());
        } else {
            cropFile = new File(getCacheDir(), d.c());
        }
        cropOutputPath = cropFile.getAbsolutePath();

        // return-data false together with EXTRA_OUTPUT asks the crop app to write the image to
        // cropFile instead of returning it in the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(srcPath)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        startActivityForResult(intent, 1003);
    }


    @Override
    public void onSingleImageSelected(String path) {
        // When a() is false, the path is appended and the screen closes immediately with
        // RESULT_OK.
        if (imageConfig.a()) {
            startCrop(path, imageConfig.b(), imageConfig.c(), imageConfig.d(), imageConfig.e());
        } else {
            Intent intent = new Intent();
            selectedPaths.add(path);

            intent.putStringArrayListExtra("select_result", selectedPaths);
            setResult(Activity.RESULT_OK, intent);
            closeActivity();
        }
    }

    @Override
    public void onImageAdded(String path) {
        // A path the fragment reports twice is stored only once.
        if (selectedPaths.contains(path) == false) {
            selectedPaths.add(path);
        }
        if (selectedPaths.size() > 0) {
            rightButton.setText(getResources().getText(R.string.finish) + "(" + selectedPaths.size() + "/" + imageConfig.g() + ")");
            if (rightButton.isEnabled() == false)
                rightButton.setEnabled(true);
        }
    }

    @Override
    public void onImageRemoved(String path) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
            // Both branches set the same label, so a path not in the list still refreshes the
            // count.
            rightButton.setText(getResources().getText(R.string.finish) + "(" + selectedPaths.size() + "/" + imageConfig.g() + ")");
        } else {
            rightButton.setText(getResources().getText(R.string.finish) + "(" + selectedPaths.size() + "/" + imageConfig.g() + ")");
        }

        // An empty selection restores the plain label and disables the button, matching the start
        // state in applyConfig.
        if (selectedPaths.size() == 0) {
            rightButton.setText(R.string.finish);
            rightButton.setEnabled(false);
        }
    }

    @Override
    public void onCameraPhotoTaken(File imageFile) {
        // A null file leaves the screen and selection untouched.
        if (imageFile != null) {
            if (imageConfig.a()) {
                startCrop(imageFile.getAbsolutePath(), imageConfig.b(), imageConfig.c(), imageConfig.d(), imageConfig.e());
            } else {
                Intent intent = new Intent();
                selectedPaths.add(imageFile.getAbsolutePath());
                intent.putStringArrayListExtra("select_result", selectedPaths);
                setResult(Activity.RESULT_OK, intent);
                closeActivity();
            }
        }
    }

    class ImageSelectorFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes only for type 1. The default of 0 ignores broadcasts without the extra.
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                ImageSelectorActivity.this.finish();
            }
        }
    }
}
