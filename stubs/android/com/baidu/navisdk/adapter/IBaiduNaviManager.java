// Stand-in for the Baidu navi SDK's IBaiduNaviManager (not served by any registry; a class here): init reports success on the main thread;
// the navigation engine is then ready for the old interface too (BaiduNaviManager.isNaviInited).
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IBaiduNaviManager {
    public void init(Activity activity, String sdcardRoot, String appFolder, final INaviInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthResult(0, "");
                listener.initStart();
                BaiduNaviManager.inited = true;
                listener.initSuccess();
            }
        });
    }

    public interface INaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }
}
