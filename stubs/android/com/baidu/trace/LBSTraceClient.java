// Stand-in for the Baidu trace SDK's LBSTraceClient (not served by any registry): while a trace runs it gathers the
// device's GPS fixes (Android's LocationManager) and reports each, in order, with the time (s) it was gathered, to the
// trace service at the app's setting AppConfig.getTrace() (POST track/addpoint); queryDistance asks that service's
// track/getdistance. Callbacks come on the main thread.
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.draratra.xfqc.driver.util.AppConfig;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LBSTraceClient implements LocationListener {
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private static final OkHttpClient http = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocationManager manager;
    private int gatherInterval = 5;
    private Trace trace;

    public LBSTraceClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The pack interval is ignored and each GPS fix is posted as soon as it comes, whereas the
     * Baidu trace SDK gathers fixes every gatherInterval seconds and uploads them in packs every
     * packInterval seconds.
     */
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval;
    }

    public void startTrace(Trace trace) {
        this.trace = trace;
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gatherInterval * 1000L, 0, this,
                Looper.getMainLooper());
    }

    public void startTrace(Trace trace, final OnStartTraceListener listener) {
        startTrace(trace);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The code is always 0 here, so a start never fails; the Baidu trace SDK can
                // answer with an error code instead.
                listener.onTraceCallback(0, "success");
            }
        });
    }

    public void stopTrace(Trace trace, final OnStopTraceListener listener) {
        manager.removeUpdates(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStopTraceSuccess();
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        final Request point = new Request.Builder().url(AppConfig.getTrace() + "/track/addpoint").post(new FormBody.Builder()
                .add("service_id", "" + trace.serviceId).add("entity_name", trace.entityName)
                .add("latitude", "" + location.getLatitude()).add("longitude", "" + location.getLongitude())
                .add("loc_time", "" + System.currentTimeMillis() / 1000).add("coord_type_input", "bd09ll").build()).build();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    http.newCall(point).execute().close();
                } catch (IOException e) {
                    // no network: the point is lost, as on a device
                }
            }
        });
    }

    public void queryDistance(long serviceId, String entityName, int isProcessed, String processOption,
                              String supplementMode, int startTime, int endTime, final OnTrackListener listener) {
        HttpUrl url = HttpUrl.parse(AppConfig.getTrace() + "/track/getdistance").newBuilder()
                .addQueryParameter("service_id", "" + serviceId).addQueryParameter("entity_name", entityName)
                .addQueryParameter("start_time", "" + startTime).addQueryParameter("end_time", "" + endTime)
                .addQueryParameter("is_processed", "" + isProcessed).addQueryParameter("process_option", processOption)
                .addQueryParameter("supplement_mode", supplementMode).build();
        http.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailedCallback(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryDistanceCallback(result);
                    }
                });
            }
        });
    }

    public void onDestroy() {
    }
}
