// Stand-in for okhttputils' PostFormBuilder (not served by any registry): a form POST, multipart when it carries files.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder {

    private final Request.Builder request = new Request.Builder();
    private final FormBody.Builder form = new FormBody.Builder();
    private final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private boolean hasFiles;

    public PostFormBuilder url(String url) {
        request.url(url);
        return this;
    }

    public PostFormBuilder addHeader(String key, String value) {
        request.addHeader(key, value);
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        form.add(key, value);
        multipart.addFormDataPart(key, value);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        hasFiles = true;
        // Each file part is sent as application/octet-stream, whereas okhttputils guesses the type
        // from the file name.
        multipart.addFormDataPart(name, filename,
                RequestBody.create(MediaType.get("application/octet-stream"), file));
        return this;
    }

    public RequestCall build() {
        RequestBody body = hasFiles ? multipart.build() : form.build();
        return new RequestCall(request.post(body).build());
    }
}
