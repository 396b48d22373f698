// Stand-in for the yancy image selector's GlideLoader (not served by any registry): decodes the file, scaled down, into the view.
package com.yancy.imageselector;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class GlideLoader {

    public void displayImage(Context context, String path, ImageView imageView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= 256 && options.outHeight / (sample * 2) >= 256) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }
}
