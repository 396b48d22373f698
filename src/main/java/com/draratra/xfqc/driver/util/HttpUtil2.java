package com.draratra.xfqc.driver.util;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Blocking HTTP calls, to be made off the UI thread.
 */
public class HttpUtil2 {

    /**
     * POSTs params as a form to url and returns the response body. timeout (seconds) bounds the
     * connect, write and read each; a timeout or network failure throws IOException.
     */
    public static String postForm(Context context, String url, int timeout, List<NameValuePair> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (NameValuePair param : params) {
            form.add(param.getName(), param.getValue());
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).post(form.build()).build();
        return client.newCall(request).execute().body().string();
    }
}
