/*
 * Converts dp values to whole pixels using the application's display density.
 */
package com.draratra.xfqc.driver.util;

import android.content.Context;

import com.draratra.xfqc.driver.application.TApplication;

/**
 * 根据手机的分辨率与设备上的多密度单位dp转换成px(像素)
 */
public class DensityUtil {
    /**
     * Captured once when the class loads; if it is null at that moment, dp2px returns 0 on every
     * call.
     */
    private static Context appContext = TApplication.getInstance();

    public static int dp2px(float dpVaule) {
        int px = 0;
        if (appContext != null) {
            final float scale = appContext.getResources().getDisplayMetrics().density;
            // The 0.5 rounds positive values: 3dp at density 1.5 gives 4.5 + 0.5, which is cast to
            // 5.
            px = (int) (dpVaule * scale + 0.5f);
        }
        return px;
    }

}
