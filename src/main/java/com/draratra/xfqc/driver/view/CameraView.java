/*
 * Shows the front camera's preview on this surface and scans its frames for a face. The surface
 * callbacks own the camera: surfaceCreated opens and starts it, and surfaceDestroyed releases it.
 * When no frame is being checked, no face is pending and a listener is set, the frame is turned on
 * a new thread into an upright bitmap and handed to FaceDetectUtil. A hit sets found and posts the
 * bitmap to the listener on the UI thread; later frames are ignored until reset() clears found.
 */
package com.draratra.xfqc.driver.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draratra.xfqc.driver.util.FaceDetectUtil;

import java.io.ByteArrayOutputStream;

/**
 * 前置摄像头预览。预览帧在后台线程里经 FaceDetectUtil 找人脸，找到后在界面线程回调监听器一次，
 * reset() 之后才找下一张。
 */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private int orientation;//画面需顺时针转过的角度，才是竖直的
    private FaceDetectedListener listener;
    private volatile boolean busy;//正在检测一帧
    private volatile boolean found;//已找到人脸，等待 reset

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnFaceDetectedListener(FaceDetectedListener listener) {
        this.listener = listener;
    }

    /**
     * 重新开始找人脸
     */
    public void reset() {
        found = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first front-facing camera; on a device with none, camera stays null and
        // nothing is previewed.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                orientation = info.orientation;
                try {
                    camera = Camera.open(i);
                    // 竖屏显示；前置画面是镜像的，所以反向补偿
                    camera.setDisplayOrientation((360 - orientation) % 360);
                    camera.setPreviewDisplay(holder);
                    camera.setPreviewCallback(this);
                    camera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns after the first front camera even when opening it failed, so no other
                // camera is tried.
                return;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is removed before stopping and releasing, so no frame arrives for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Two volatile flags gate the worker: busy allows only one frame at a time, and found
        // stops scanning after a hit until reset() is called.
        if (busy || found || listener == null) {
            return;
        }
        busy = true;
        // The preview size is read here, on the callback thread, before the worker starts using
        // the frame.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // NV21 预览帧 → JPEG → 转正的 RGB_565 位图(FaceDetector 的要求)
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
                            .compressToJpeg(new Rect(0, 0, size.width, size.height), 90, out);
                    Bitmap frame = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
                    Matrix matrix = new Matrix();
                    // Rotating by the sensor orientation, for example 270 degrees, makes the face
                    // upright for detection.
                    matrix.postRotate(orientation);
                    Bitmap upright = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true)
                            .copy(Bitmap.Config.RGB_565, true);
                    FaceDetectUtil.detectFaces(upright, new FaceDetectUtil.FaceCallback() {
                        @Override
                        public void onFaceDetected(FaceDetector.Face[] faces, final Bitmap bitmap) {
                            // found is set before posting, so frames that arrive before the
                            // listener runs are skipped.
                            found = true;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFaceDetected(bitmap);
                                }
                            });
                        }

                        @Override
                        public void onNoFaceDetected(Bitmap bitmap) {

                        }
                    });
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    // busy is cleared whether the worker found a face, found none or threw, so the
                    // next frame can be taken.
                    busy = false;
                }
            }
        }).start();
    }

    public interface FaceDetectedListener {
        void onFaceDetected(Bitmap bm);
    }
}
