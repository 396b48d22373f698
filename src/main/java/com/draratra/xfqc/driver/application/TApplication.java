/*
 * Process-wide application object that starts the SDKs once at launch and keeps a list of
 * activities so they can be finished together. onCreate builds the activity list, a location
 * service, a vibrator handle, the HTTP client, the map SDK, the speech utility, crash reporting
 * and the face client, then publishes itself through getInstance. Activities join the list only
 * through addActivity and leave it through a destroy callback or finishActivity. getInstance
 * returns null until onCreate has run.
 */
package com.draratra.xfqc.driver.application;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.multidex.MultiDex;

import com.baidu.aip.face.AipFace;
import com.baidu.mapapi.SDKInitializer;
import com.draratra.xfqc.driver.activity.LoginActivity;
import com.draratra.xfqc.driver.activity.MainActivity;
import com.draratra.xfqc.driver.service.LocationService;
import com.iflytek.cloud.SpeechUtility;
import com.pgyersdk.crash.PgyCrashManager;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.LinkedList;
import java.util.List;

import okhttp3.OkHttpClient;

public class TApplication extends Application {

    private static TApplication instance;
    private List<Activity> activities = null;
    public LocationService locationService;
    public Vibrator vibrator;
    /**
     * Static, replaced each time initAipFace runs, and null before the first call.
     */
    public static AipFace aipFace;
    public long timestamp=0;

    public static void initAipFace(){
        aipFace = new AipFace("YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY");
        // Connecting gives up after 2 seconds, while a socket read may wait up to 60 seconds.
        aipFace.setConnectionTimeoutInMillis(2000);
        aipFace.setSocketTimeoutInMillis(60000);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files load when
        // onCreate starts the SDKs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        timestamp=0;
        super.onCreate();
        // addActivity and the destroy callback rely on this list, so neither may run before
        // onCreate.
        activities = new LinkedList<Activity>();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });

        locationService = new LocationService(getApplicationContext());
        vibrator = (Vibrator) getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);

        OkHttpUtils.initClient(new OkHttpClient.Builder().build());
        SDKInitializer.initialize(getApplicationContext());

        instance = this;

        // Joins the app id and engine mode as comma-separated key=value pairs for the speech
        // utility.
        StringBuffer param = new StringBuffer();
        param.append("appid="+"YOUR_IFLYTEK_APP_ID");
        param.append(",");
        param.append("engine_mode=msc");
        SpeechUtility.createUtility(this, param.toString());

        PgyCrashManager.register(this);
        initAipFace();
    }

    public static TApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void exitApp() {
        if (activities != null && activities.size() > 0) {
            for (Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
        // After each tracked activity is asked to finish, the process ends at once with status 0.
        System.exit(0);
    }

    public void finishActivity(Activity activity) {
        activity.finish();
        // The contains check means activities that were never added or were already removed pass
        // through harmlessly.
        if (activities != null && activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * Mode 1 finishes every activity except LoginActivity, and mode 2 every activity except
     * MainActivity. Any other mode does nothing. Finished activities leave the list when destroyed.
     */
    public void finishActivitiesByMode(int mode) {
        if (activities != null && activities.size() > 0) {
            for (Activity activity : activities) {
                if (activity != null && !(activity instanceof LoginActivity) && mode == 1) {
                    activity.finish();
                }
                if (activity != null && !(activity instanceof MainActivity) && mode == 2) {
                    activity.finish();
                }
            }
        }
    }
}
