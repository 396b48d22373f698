// Stand-in for the yancy image selector's photo file helper (not served by any registry): a new file for the camera.
package com.yancy.imageselector.c;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class b {

    public static File a(Context context, String subPath) {
        File dir = d.b() ? new File(Environment.getExternalStorageDirectory() + subPath) : context.getCacheDir();
        dir.mkdirs();
        return new File(dir, d.c());
    }
}
