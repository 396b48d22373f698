// Stand-in for the yancy image selector's screen and storage helper (not served by any registry).
package com.yancy.imageselector.c;

import android.app.Activity;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class d {

    /** Tints the status bar. */
    public static void a(Activity activity, int rootLayoutId, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /** External storage is mounted. */
    public static boolean b() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A new image file name. */
    public static String c() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
    }
}
