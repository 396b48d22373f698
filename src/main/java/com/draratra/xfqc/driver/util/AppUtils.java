/*
 * Static Android helpers with no shared state: version lookups, GPS, network and process checks, a
 * loading dialog, notifications, bitmap saving, list-height measuring, an installed-app check and
 * a navigation intent. System services come from the Context passed in, while isAppInstalled uses
 * the application instance from TApplication instead. Package lookups and file writes that fail
 * come back as an empty string, 0, false or null rather than as exceptions.
 */
package com.draratra.xfqc.driver.util;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Static helpers shared by the screens and services.
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is turned into an empty name, so callers never need their own
            // try block.
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Handled the same way; against a positive version code, 0 always reads as the older
            // version.
            return 0;
        }
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-based location alone never makes this true.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // has to come before isConnected().
        return info != null && info.isConnected();
    }

    /**
     * True when this app's process is the one the user sees.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list is treated as not being in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The process name must equal the package name, so only the main process counts; a
            // process named with a ":suffix" never matches.
            if (process.processName.equals(context.getPackageName())) {
                // The first match decides the result, and any importance other than
                // IMPORTANCE_FOREGROUND, such as visible or cached, gives false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isInBackground(Context context) {
        // This is a plain negation, so a null process list also counts as background.
        return !isAppForeground(context);
    }

    /**
     * className is the full class name of the activity on top of one of the app's tasks.
     */
    public static boolean isActivityRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every task the system will report. Only each task's top
        // activity is compared by its full class name, so an activity lower in its task is not
        // found.
        for (ActivityManager.RunningTaskInfo task : manager.getRunningTasks(Integer.MAX_VALUE)) {
            if (task.topActivity != null && task.topActivity.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the service component's class name against every running service the system
        // reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loading dialog: the spinning publicloading image above msg. It is returned not yet shown.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // This gives 20dp of padding on every side; the text gets half of it, 10dp, above it to
        // separate it from the image.
        int padding = DensityUtil.dp2px(20);
        layout.setPadding(padding, padding, padding, padding);
        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.publicloading);
        image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
        layout.addView(image);
        TextView text = new TextView(context);
        text.setText(msg);
        text.setPadding(0, padding / 2, 0, 0);
        layout.addView(text);
        // The MyDialog style sets the window's look; the caller must call show() and later
        // dismiss().
        Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(layout);
        return dialog;
    }

    public static String getDriverId(Context context) {
        // Reads the "id" entry of the private "user" preferences; an empty string means no id has
        // been stored.
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("id", "");
    }

    /**
     * Posts a notification under id; tapping it opens the app.
     */
    public static void showNotification(Context context, int iconRes, String title, String text, String id) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification posted here shares one
        // PendingIntent, which is refreshed with this launch intent each time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(iconRes)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is id.hashCode(), so posting again with the same id string replaces
        // the earlier notification instead of adding a new one.
        manager.notify(id.hashCode(), builder.getNotification());
    }

    public static void openUpdateUrl(Context context, String url) {
        // startActivity throws ActivityNotFoundException when no app handles the url, so callers
        // catch it where that can happen.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Writes bm as a JPEG named by the current time into dir (created if missing) and returns its
     * path, or null when it cannot be written.
     */
    public static String saveBitmap(Bitmap bm, String dir) {
        File folder = new File(dir);
        // The result of mkdirs is ignored; if the folder is still missing, opening the file throws
        // an IOException and the method returns null.
        folder.mkdirs();
        // The file name is the current time in milliseconds followed by ".jpg".
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // 90 is the JPEG quality on a 0 to 100 scale.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Sets the list's height to that of all its rows, for a list inside a scrolling parent.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no convertView and measured with measure(0, 0), which
            // is UNSPECIFIED in both directions, so every row reports its natural height.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. For example, 3 rows of 100px with a 2px divider give 300
        // + 2 * 2 = 304; with no rows, max() keeps the divider term at 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is the false case.
            TApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the Amap app's navigation to lat/lon ("androidamap://navi"); dev "0" means the
     * coordinates are already GCJ-02, style is Amap's route preference.
     */
    public static void openAmapNavi(Context context, String sourceApp, String poiName,
                                    String lat, String lon, String dev, String style) {
        // The URI is built in this order: sourceApplication, then poiname (left out entirely when
        // null), then lat, lon, dev and style.
        StringBuilder uri = new StringBuilder("androidamap://navi?sourceApplication=").append(sourceApp);
        if (poiName != null) {
            uri.append("&poiname=").append(poiName);
        }
        uri.append("&lat=").append(lat).append("&lon=").append(lon)
                .append("&dev=").append(dev).append("&style=").append(style);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Pinning the intent to this package makes startActivity fail when that app is absent, so
        // callers can check isAppInstalled first.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }
}
