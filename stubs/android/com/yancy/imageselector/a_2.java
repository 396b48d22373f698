// Stand-in for the yancy image selector's config holder (not served by any registry): keeps the config, opens the app's picker.
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;

public class a_2 {

    private static ImageConfig config;

    public static void a(Activity activity, ImageConfig imageConfig) {
        config = imageConfig;
        Intent intent = new Intent();
        intent.setClassName(activity, "com.draratra.xfqc.driver.activity.ImageSelectorActivity");
        activity.startActivityForResult(intent, imageConfig.i());
    }

    public static ImageConfig a() {
        return config;
    }
}
