// Stand-in for iFlytek's SpeechUtility (not served by any registry): takes the app id, starts nothing.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static void createUtility(Context context, String params) {
    }
}
