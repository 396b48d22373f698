// Stand-in for the Baidu navi SDK's IBNTTSManager (not served by any registry; a class here): no speech engine, so nothing is played.
package com.baidu.navisdk.adapter;

import android.content.Context;
import android.os.Handler;

public class IBNTTSManager {
    public void initTTS(Context context, String sdcardPath, String appFolder, String appId) {
    }

    public void setOnTTSStateChangedListener(IOnTTSPlayStateChangedListener listener) {
    }

    public void setOnTTSStateChangedHandler(Handler handler) {
    }

    public interface IOnTTSPlayStateChangedListener {
        void onPlayStart();

        void onPlayEnd(String speechId);

        void onPlayError(int code, String message);
    }
}
