// Stand-in for Pgyer's PgyCrashManager (not served by any registry): reports no crashes.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

    public static void register(Context context) {
    }

    public static void unregister() {
    }
}
