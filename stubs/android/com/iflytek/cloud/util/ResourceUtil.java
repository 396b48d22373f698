// Stand-in for iFlytek's ResourceUtil (not served by any registry): names a resource by its type and path.
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    public enum RESOURCE_TYPE {
        assets
    }

    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return type + ":" + path;
    }
}
