// Stand-in for android.support.multidex.MultiDex (not served by any registry): one dex, nothing to install.
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    public static void install(Context context) {
    }
}
