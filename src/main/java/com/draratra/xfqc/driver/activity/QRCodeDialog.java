/*
 * Shows a payment QR code in a dialog-styled screen: onCreate reads the payPoolPath extra from the
 * launching Intent and passes it to showQrCode, which encodes it into a bitmap and puts it in the
 * image view. Both buttons only close the screen. Crash reporting is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.util.DensityUtil;
import com.draratra.xfqc.driver.util.QrCodeUtil;
import com.pgyersdk.crash.PgyCrashManager;

/**
 * 二维码显示组件
 * 支付池支付
 */
public class QRCodeDialog extends Activity implements View.OnClickListener {
    private Button confirmButton;
    private ImageView qrCodeImage;
    private String payPoolPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dialog_qrcode);
        confirmButton = (Button) findViewById(R.id.btn_content_confirm);
        qrCodeImage = (ImageView) findViewById(R.id.iv_qrcode_img);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.btn_content_cancel).setOnClickListener(this);
        payPoolPath = getIntent().getStringExtra("payPoolPath");
        showQrCode(payPoolPath);

        PgyCrashManager.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PgyCrashManager.unregister();
    }

    @Override
    public void onClick(View v) {
        // Confirm and cancel behave the same here: each just finishes the screen without returning
        // any result to the caller.
        switch (v.getId()) {
            case R.id.btn_content_confirm:
                finish();
                break;
            case R.id.btn_content_cancel:
                finish();
                break;
        }
    }

    /**
     * Leaves the image untouched when path is null or empty. Any exception raised while encoding
     * is printed and swallowed, so a bad path shows a blank image instead of crashing the screen.
     */
    public void showQrCode(String path) {

        //如果path不为空，则生成二维码并显示
        if (!TextUtils.isEmpty(path)) {
            try {
                Bitmap qrCodeBitmap = QrCodeUtil.createQrCode(path, DensityUtil.dp2px(200.0F));
                if (qrCodeBitmap != null) {
                    qrCodeImage.setImageBitmap(qrCodeBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
