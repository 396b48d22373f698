// Stand-in for the Baidu search SDK's PoiSearch (not served by any registry): searchInCity asks the place search at the
// app's setting AppConfig.getPlace() (GET search with query, region, page_num from 0 and page_size 10) and answers the
// places found in a PoiResult on the main thread: RESULT_NOT_FOUND when there are none, NETWORK_ERROR when the search
// cannot be reached.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.draratra.xfqc.driver.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PoiSearch {
    private static final OkHttpClient http = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        final OnGetPoiSearchResultListener target = listener;
        // Page size is fixed at 10 here whatever the option asks; in the Baidu SDK the option's
        // page capacity sets it.
        HttpUrl url = HttpUrl.parse(AppConfig.getPlace() + "/search").newBuilder()
                .addQueryParameter("query", option.keyword).addQueryParameter("region", option.city)
                .addQueryParameter("page_num", "" + option.pageNum).addQueryParameter("page_size", "10")
                .addQueryParameter("output", "json").build();
        http.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(target, new PoiResult());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                PoiResult result = new PoiResult();
                try {
                    JSONArray places = new JSONObject(response.body().string()).getJSONArray("results");
                    for (int i = 0; i < places.length(); i++) {
                        JSONObject place = places.getJSONObject(i);
                        PoiInfo info = new PoiInfo();
                        info.name = place.getString("name");
                        info.address = place.getString("address");
                        info.city = place.getString("city");
                        info.location = new LatLng(place.getJSONObject("location").getDouble("lat"),
                                place.getJSONObject("location").getDouble("lng"));
                        result.places.add(info);
                    }
                    result.error = places.length() == 0 ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
                } catch (JSONException e) {
                    result.places.clear(); // no place list: as unreachable
                }
                answer(target, result);
            }
        });
        return true;
    }

    private void answer(final OnGetPoiSearchResultListener target, final PoiResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onGetPoiResult(result);
            }
        });
    }
}
