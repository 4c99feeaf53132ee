/*
 * Builds OkHttp requests from a URL, an optional header map and optional params, and runs them
 * asynchronously on one client held by a lazily created singleton. get, post, postJson and
 * uploadFile each call onStart, build their body, and hand the builder to enqueue. enqueue checks
 * connectivity, sends the call, runs the parser on OkHttp's thread and posts onFinish or onError
 * to the main thread through mHandler. download and downloadimg enqueue their own calls: download
 * reports from OkHttp's thread, while downloadimg posts its results to the main thread.
 * checkStatus turns any non-2xx reply into an IOException, so callers see it through onError.
 */
package com.app.common.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.app.common.exception.NetUnavailableException;
import com.app.common.parse.IParser;
import com.app.common.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends every request of the app through one OkHttpClient. Parsing runs on OkHttp's thread; the
 * results of get/post/postJson/uploadFile/downloadimg are handed to the main thread.
 */
public class OkHttpCaller {

    /**
     * Content type of postJson bodies; STREAM labels each uploaded file part.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");
    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static OkHttpCaller sInstance;

    private final Context mContext;
    /**
     * One client shared by every call, so all requests share its connection pool and dispatcher.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread; download is
     * the only method that does not use it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OkHttpCaller(Context context) {
        mContext = context;
    }

    /**
     * synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized OkHttpCaller getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttpCaller(context);
        }
        return sInstance;
    }

    /** params, when given, are added to the query string. */
    public <T> void get(String url, Map<String, String> headers, Map<String, Object> params,
                        IParser<T> parser, IResponseCallback<T> callback) {
        // Runs synchronously on the caller's thread, before the URL or headers are checked.
        callback.onStart();
        try {
            // A malformed URL makes HttpUrl.get or Request.Builder.url throw
            // IllegalArgumentException; the catch turns it into a main-thread onError instead of
            // letting it reach the caller.
            enqueue(newRequest(withQuery(url, params), headers).get(), parser, callback);
        } catch (RuntimeException e) {
            postError(callback, e);
        }
    }

    /** Sends params as a form; null values are left out and a null map sends an empty form. */
    public <T> void post(String url, Map<String, String> headers, Map<String, Object> params,
                         IParser<T> parser, IResponseCallback<T> callback) {
        callback.onStart();
        try {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        // String.valueOf turns numbers and booleans into text, e.g. Integer 5 is
                        // sent as "5".
                        form.add(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            enqueue(newRequest(url, headers).post(form.build()), parser, callback);
        } catch (RuntimeException e) {
            postError(callback, e);
        }
    }

    public <T> void postJson(String url, Map<String, String> headers, String json,
                             IParser<T> parser, IResponseCallback<T> callback) {
        callback.onStart();
        try {
            // The json string is sent as it is, with the UTF-8 JSON content type; it is not
            // validated here.
            enqueue(newRequest(url, headers).post(RequestBody.create(JSON, json)), parser, callback);
        } catch (RuntimeException e) {
            postError(callback, e);
        }
    }

    /** Sends each file as a multipart part named "file", without headers. */
    public <T> void uploadFile(String url, List<File> files, IParser<T> parser,
                               IResponseCallback<T> callback) {
        callback.onStart();
        try {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (File file : files) {
                // Every part uses the field name "file" and carries the file's own name.
                body.addFormDataPart("file", file.getName(), RequestBody.create(STREAM, file));
            }
            // headers is null, so newRequest adds none.
            enqueue(newRequest(url, null).post(body.build()), parser, callback);
        } catch (RuntimeException e) {
            postError(callback, e);
        }
    }

    /**
     * With filePath null every chunk goes to onProgress for the callback to store; otherwise the
     * body is written to filePath and onProgress gets the count read so far. All callbacks but
     * onStart run on OkHttp's thread.
     */
    public void download(String url, final String filePath, Map<String, String> headers,
                         Map<String, Object> params, final IDownloadCallback callback) {
        callback.onStart();
        // Unlike enqueue, errors found here call onError directly on the caller's thread, not
        // through mHandler.
        if (!NetUtil.isNetAvailable(mContext)) {
            callback.onError(new NetUnavailableException("网络不可用"));
            return;
        }
        Request request;
        try {
            request = newRequest(withQuery(url, params), headers).build();
        } catch (RuntimeException e) {
            callback.onError(e);
            return;
        }
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on OkHttp's thread, as do the later callbacks of this call.
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                OutputStream out = null;
                try {
                    checkStatus(response);
                    // contentLength is -1 when the reply gives no length, so total may be -1 in
                    // every onProgress.
                    long total = response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    // The file is created only after the status check, so a failed reply leaves no
                    // new file.
                    out = filePath == null ? null : new FileOutputStream(filePath);
                    byte[] buffer = new byte[8192];
                    int read;
                    long sum = 0;
                    while ((read = in.read(buffer)) != -1) {
                        if (out == null) {
                            // buffer is reused by the next read, so the callback must use its
                            // first read bytes before returning.
                            callback.onProgress(total, read, buffer);
                        } else {
                            out.write(buffer, 0, read);
                            sum += read;
                            // Here readLength carries the running total, e.g. after chunks of 8192
                            // and 4000 bytes it is 12192.
                            callback.onProgress(total, (int) sum, buffer);
                        }
                    }
                    if (out != null) {
                        // Closed before onFinish so the file is complete when the callback sees
                        // it; nulling out keeps the finally block from closing it again.
                        out.close();
                        out = null;
                    }
                    callback.onFinish();
                } catch (IOException e) {
                    // A read or write failure midway reaches onError; bytes already written stay
                    // in the file.
                    callback.onError(e);
                } finally {
                    closeQuietly(out);
                    // Releases the connection whatever the outcome.
                    response.close();
                }
            }
        });
    }

    public void downloadimg(String url, Map<String, String> headers, final IDownloadImgCallback callback) {
        callback.onStart();
        final Request request;
        try {
            // Throwing here sends the offline case through the same catch, so it reaches onError
            // on the main thread.
            if (!NetUtil.isNetAvailable(mContext)) {
                throw new NetUnavailableException("网络不可用");
            }
            request = newRequest(url, headers).build();
        } catch (final RuntimeException e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
            return;
        }
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    checkStatus(response);
                    // The whole body is decoded on OkHttp's thread; only the Bitmap is handed to
                    // the main thread.
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinsh(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // Reuses onFailure so status errors are posted to the main thread the same way
                    // as network errors.
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Shared last step of get, post, postJson and uploadFile; the builder already holds the method
     * and body.
     */
    private <T> void enqueue(Request.Builder builder, final IParser<T> parser, final IResponseCallback<T> callback) {
        if (!NetUtil.isNetAvailable(mContext)) {
            postError(callback, new NetUnavailableException("网络不可用"));
            return;
        }
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    checkStatus(response);
                    String body = response.body().string();
                    // Without a parser onFinish gets null, even for a non-empty body.
                    final T result = parser == null ? null : parser.parse(body);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(result);
                        }
                    });
                } catch (Exception e) {
                    // JSONException, TokenExpiredException or any other failure of the parser.
                    postError(callback, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Lets errors raised on the caller's thread or on OkHttp's thread both reach onError on the
     * main thread.
     */
    private void postError(final IResponseCallback<?> callback, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }

    /**
     * Entries with null values are dropped, so a header is never sent empty by accident.
     */
    private static Request.Builder newRequest(String url, Map<String, String> headers) {
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null) {
                    // 设备信息可能含中文（如运营商名称），按原样以 UTF-8 发送
                    headerBuilder.addUnsafeNonAscii(entry.getKey(), entry.getValue());
                }
            }
        }
        // Request.Builder.url throws IllegalArgumentException for a URL that is not http or https;
        // the public callers catch it.
        return new Request.Builder().url(url).headers(headerBuilder.build());
    }

    private static String withQuery(String url, Map<String, Object> params) {
        // Without params the url is returned untouched, so it is not parsed here.
        if (params == null || params.isEmpty()) {
            return url;
        }
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build().toString();
    }

    private static void checkStatus(Response response) throws IOException {
        // isSuccessful covers codes 200 to 299; a 404, for example, becomes IOException "HTTP
        // 404".
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
    }

    /**
     * Swallows close errors so the finally block cannot replace the outcome already reported.
     */
    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
