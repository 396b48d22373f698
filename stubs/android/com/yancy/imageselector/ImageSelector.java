// Stand-in for the yancy image selector's ImageSelector (not served by any registry): opens the picker for result.
package com.yancy.imageselector;

import android.app.Activity;

public class ImageSelector {

    public static void open(Activity activity, ImageConfig config) {
        a_2.a(activity, config);
    }
}
