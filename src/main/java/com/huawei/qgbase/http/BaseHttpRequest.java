/*
 * Base for asynchronous HTTP requests over the HMS network kit, where P is the request body type
 * and T the parsed result passed to the caller. A call to async stores the callback, builds a
 * fresh HttpClient and RestClient from the subclass's URL, timeout and retry settings, gets the
 * Submit from buildCall, and enqueues it. Responses arrive on the shared IO pool: OK ones go to
 * parseResponseBody, while transport failures and non-OK statuses go to onHttpError. onSuccess,
 * onFail and onHttpError each post to the main thread before they call the stored callback.
 */
package com.huawei.qgbase.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.network.NetworkKit;
import com.huawei.hms.network.httpclient.Callback;
import com.huawei.hms.network.httpclient.HttpClient;
import com.huawei.hms.network.httpclient.Response;
import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;
import com.huawei.hms.network.restclient.RestClient;
import com.huawei.qgbase.log.QGLog;
import com.huawei.qgbase.util.DeviceUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpRequest<P, T> {

    public static final int HTTP_UNREACHABLE = 8001;

    private static final String TAG = "BaseHttpRequest";
    private static final int TIMEOUT_CONN = 10000;
    private static final int TIMEOUT_READ = 10000;
    private static final int IO_CORE_NUM = 3;
    private static final int IO_MAX_THREAD_NUM = 10;
    private static final int RETRY_TIMES = 3;

    /**
     * One pool is shared by all instances and used as the RestClient callback executor. Because
     * its queue is unbounded, work beyond the three core threads waits in the queue instead of
     * starting extra threads.
     */
    private static final ExecutorService IO_EXECUTOR_SERVICE =
            new ThreadPoolExecutor(IO_CORE_NUM, IO_MAX_THREAD_NUM, 10000L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(), new DefaultThreadFactory("[request]-"),
                    new ThreadPoolExecutor.AbortPolicy());

    protected static final int RESP_SUC = 0;
    protected RestClient mRestClient;
    protected Context mContext;
    private long mStartTime;
    /**
     * Each async call overwrites this field, so starting a new request on the same instance sends
     * the results of an earlier request still in flight to the new callback.
     */
    private CallBack<T> mCallback;

    private Submit<ResponseBody> mCall;

    public BaseHttpRequest(Context context) {
        mContext = context;
    }

    private HttpClient buildHttpClient(Context context) {
        int connectTimeout = connectionTimeout();
        // Non-positive values fall back to the default, so a connectionTimeout() of 0 gives 10000
        // ms. For retries only negative values fall back: a retryTimes() of 0 passes 0 on, and -1
        // gives 3.
        int connectionTimeoutMs = connectTimeout <= 0 ? TIMEOUT_CONN : connectTimeout;
        int times = retryTimes();
        int retryTimes = times < 0 ? RETRY_TIMES : times;

        return new HttpClient.Builder().connectTimeout(connectionTimeoutMs).readTimeout(TIMEOUT_READ)
                .retryTimeOnConnectionFailure(retryTimes).build();
    }

    private RestClient buildRestClient(HttpClient client) {
        RestClient.Builder builder = new RestClient.Builder();
        String baseUrl = getUrl();
        boolean isUrlEmpty = TextUtils.isEmpty(baseUrl);
        builder.validateEagerly(true).httpClient(client);
        if (!isUrlEmpty) {
            builder.baseUrl(baseUrl);
        }
        // Response callbacks run on the shared pool, so parseResponseBody runs off the main
        // thread, and results reach the caller through onSuccess or onFail, which post them back.
        builder.callbackExecutor(IO_EXECUTOR_SERVICE);
        return builder.build();
    }

    protected abstract Submit<ResponseBody> buildCall(P body);

    protected void runOnMainThread(Runnable runnable) {
        // Creates a main-looper Handler on every call and posts to it, so the runnable runs later
        // even when this is called from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected int connectionTimeout() {
        return TIMEOUT_CONN;
    }

    // URL-encodes the values of the given map in place
    protected static Map<String, String> encode(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return map;
        }

        // The loop iterates over a copy while it writes values back into the caller's map, so the
        // returned map is the same object that was passed in. Null or empty values become empty
        // strings, and so does any value whose encoding throws. Entries with null or empty keys
        // keep their original value. Example: {"q": "a b"} becomes {"q": "a+b"}.
        Map<String, String> encodeMaps = new HashMap<>(map.size());
        encodeMaps.putAll(map);
        for (Map.Entry<String, String> entry : encodeMaps.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            String encodeValue = "";
            try {
                if (!TextUtils.isEmpty(value)) {
                    encodeValue = URLEncoder.encode(value, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                QGLog.w(TAG, "encode " + entry.getKey() + " failed.");
            }
            if (!TextUtils.isEmpty(key)) {
                map.put(key, encodeValue);
            }
        }
        return map;
    }

    protected Map<String, String> getCommonRequestParam() {
        Map<String, String> params = new HashMap<>();
        params.put("clientPackage", mContext.getPackageName());
        params.put("clientVersionCode", String.valueOf(DeviceUtils.getVersionCode(mContext)));
        params.put("locale", DeviceUtils.getLanguage(mContext));
        return params;
    }

    protected abstract String getMethod();

    protected abstract String getUrl();

    public static void initNetworkKit(Context context) {
        JSONObject initParams = new JSONObject();
        try {
            // If putting the flag fails, the exception is only logged, and NetworkKit is still
            // initialised with whatever the JSON holds. The init result is only logged, and
            // nothing here waits for it.
            initParams.put("core_switch_ai", false);
        } catch (JSONException e) {
            QGLog.e(TAG, "NetworkKit init JSONException");
        }

        NetworkKit.init(context, new NetworkKit.Callback() {
            @Override
            public void onResult(boolean result) {
                QGLog.i(TAG, "NetworkKit init result" + result);
            }
        }, initParams.toString());
    }

    /**
     * Like onHttpError and onSuccess, this does nothing when no callback was given and otherwise
     * delivers on the main thread. The callback receives only code and error.
     */
    public void onFail(int httpStatusCode, int code, String error) {
        if (mCallback != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onFail(code, error);
                }
            });
        }
    }

    public void onHttpError(int httpStatusCode, Throwable throwable) {
        if (mCallback != null) {
            runOnMainThread(() -> {
                mCallback.onHttpError(httpStatusCode, throwable);
            });
        }
    }

    public void onSuccess(T result) {
        if (mCallback != null) {
            runOnMainThread(() -> {
                mCallback.onSuccess(result);
            });
        }
    }

    protected abstract void parseResponseBody(Response<ResponseBody> response);

    protected int retryTimes() {
        return RETRY_TIMES;
    }

    protected String string(ResponseBody body) throws IOException {
        return new String(body.bytes(), StandardCharsets.UTF_8);
    }

    private void prepare(P body) {
        QGLog.d("HttpLogging", "--> req method:" + getMethod() + ", url:" + getUrl() + ", body:" + body);
        // mRestClient is assigned before buildCall runs, so a subclass's buildCall can use it.
        HttpClient httpClient = buildHttpClient(mContext);
        mRestClient = buildRestClient(httpClient);
        mCall = buildCall(body);
    }

    protected void async(P body, CallBack<T> callback) {
        // The callback is stored before prepare, so any exception thrown while building the
        // clients or the call is reported through onHttpError with status -1 and does not reach
        // the caller.
        mStartTime = System.currentTimeMillis();
        mCallback = callback;
        try {
            prepare(body);
        } catch (Exception e) {
            onHttpError(-1, e);
            return;
        }
        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Submit<ResponseBody> submit, Throwable throwable) {
                // Transport failures carry no HTTP status and are reported with HTTP_UNREACHABLE
                // (8001) as the status code.
                onHttpError(HTTP_UNREACHABLE, throwable);
            }

            @Override
            public void onResponse(Submit<ResponseBody> submit, Response<ResponseBody> response) {
                if (response.isOK()) {
                    parseResponseBody(response);
                } else {
                    // Non-OK responses skip parsing and report the HTTP code with a null
                    // throwable; for example, a 404 becomes onHttpError(404, null).
                    onHttpError(response.getCode(), null);
                }
            }
        });
    }

    public interface CallBack<T> {
        void onFail(final int code, final String msg);

        void onHttpError(final int httpStatusCode, final Throwable throwable);

        void onSuccess(T data);
    }

    /**
     * Extends AtomicLong so the factory serves as its own thread counter, naming threads
     * [request]-0, [request]-1 and so on. Threads are forced to be non-daemon, and uncaught
     * exceptions are logged with the thread id.
     */
    private static class DefaultThreadFactory extends AtomicLong implements ThreadFactory {
        private static final long serialVersionUID = 1459979091685231825L;
        private final String namePrefix;

        DefaultThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName(namePrefix + getAndIncrement());
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            thread.setUncaughtExceptionHandler(
                    (t, e) -> Log.e("HttpExecutor", "UncaughtException, thread: " + t.getId() + " exception: " + e
                            .getMessage()));
            return thread;
        }
    }

}
