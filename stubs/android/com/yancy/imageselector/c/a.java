// Stand-in for the yancy image selector's toast helper (not served by any registry).
package com.yancy.imageselector.c;

import android.content.Context;
import android.widget.Toast;

public class a {

    public static void a(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
