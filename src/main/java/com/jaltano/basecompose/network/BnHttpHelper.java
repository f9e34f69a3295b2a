/*
 * Builds and runs OkHttp form POSTs, query-string GETs and ranged downloads, each on a copy of a
 * shared client with the Builder's read timeout. doPost and doGet enqueue a BnCallBack whose
 * onFail chooses whether to retry from the Builder's settings. doSynPost applies the same rules
 * inline and by recursion. Retry counters live in the Builder and are decremented in place, so the
 * budget is spent across all of a helper's requests. Final failures reach the caller on the main
 * thread through getErrorResult.
 */
package com.jaltano.basecompose.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BnHttpHelper {
    /**
     * Sentinel for Builder.requestTime: with needRetry set, every failure is retried against the
     * same URL with no limit.
     */
    public static final int HTTP_RETRY_ALWAYS = -2;



    /**
     * Settings from Builder; every request this helper runs reads its retry counters and
     * decrements them.
     */
    private Builder builder;
    /**
     * Most recent Call started by doPost, doGet, doSynPost or a retry; cancel acts on this one
     * only.
     */
    private Call call;

    private BnHttpHelper() {
    }

    private BnHttpHelper(Builder builder) {
        this.builder = builder;
        init();
    }

    private void init() {

    }

    /**
     * Collects timeout, retry and listener settings; build hands this same instance to the helper,
     * which keeps it and changes its counters.
     */
    public static class Builder {

        /**
         * Read timeout in seconds for every client this helper derives; default 15.
         */
        private long time = 15;
        /**
         * Master switch for retries; without it the first failure is final.
         */
        private boolean needRetry = false;
        /**
         * Remaining retries for the single-URL path, default 1, counting down by one per failure.
         * Example: setRequestTime(3, true) allows one request plus up to three retries, four
         * attempts in all.
         */
        private int requestTime = 1;
        /**
         * Per-URL retry counts, parallel to requestUrls, which needs at least as many entries;
         * when set they replace requestTime counting unless requestTime is HTTP_RETRY_ALWAYS.
         */
        private int requestTimes[];
        private String[] requestUrls;
        private HttpViewListener httpViewListener;

        public Builder setTime(long time){
            this.time = time;
            return this;
        }
        public Builder setNeedRetry(boolean needRetry) {
            this.needRetry = needRetry;
            return this;
        }


        /**
         * Pass HTTP_RETRY_ALWAYS for unlimited retries; a positive value is a retry count.
         */
        public Builder setRequestTime(int  requestTime , boolean needRetry) {
            this.requestTime=requestTime;
            this.needRetry = needRetry;
            return this;
        }


        /**
         * Keeps both arrays by reference and turns retries on, so the caller's requestTimes array
         * is decremented in place. Retries then go to requestUrls, not to the URL given to doPost
         * or doGet.
         */
        public Builder setRequestTime(int requestTimes[] , String[] urls) {
            this.requestTimes = requestTimes;
            this.requestUrls = urls;
            this.needRetry = true;
            return this;
        }


        public Builder setHttpViewListener(HttpViewListener httpViewListener) {
            this.httpViewListener = httpViewListener;
            return this;
        }



        public BnHttpHelper build() {
            return new BnHttpHelper(this);
        }
    }


    private void setSSL(OkHttpClient.Builder builder) {
        try {
            //使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                return;
            }
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);

        } catch (Exception ignored) {
        }

    }

    /**
     * Each hook is skipped when no listener is set. start runs on the caller's thread, sucess runs
     * on the main thread before the body is handed on, and fail runs on the main thread from
     * getErrorResult.
     */
    private void requestStart(){
        if (this.builder.httpViewListener != null) {
            this.builder.httpViewListener.start();
        }
    }

    private void requestSucess(){
        if (this.builder.httpViewListener != null) {
            this.builder.httpViewListener.sucess();
        }
    }

    private void requestFail(){
        if (this.builder.httpViewListener != null) {
            this.builder.httpViewListener.fail();
        }
    }




    /**
     * Asynchronous form POST. Retry decisions run in onFail on OkHttp's thread, while success and
     * final errors reach callBack on the main thread.
     */
    public void doPost(final String url, final HashMap<String, Object> params, final BaseCallBack callBack) {
        NetworkLog.v("BnHttpHelper", "post: " + url);
        requestStart();
        call = post(url, params);
        // Index into requestTimes, held in a one-element array so the anonymous callback can
        // advance it; it persists across retries because each retry enqueues this same callback.
        final int retryTimes[] = {0};
        BnCallBack bnCallBack = new BnCallBack() {
            @Override
            protected void onSuccess(String response) {
                NetworkLog.v("BnHttpHelper", "post onSuccess: " + response);
                try {
                    requestSucess();
                    // An IOException from onResponse becomes onError with -1, after the success
                    // hook has already run.
                    callBack.onResponse(response);
                } catch (IOException e) {
                    callBack.onError(null, -1, "解析数据异常");
                    e.printStackTrace();
                }
            }

            @Override
            protected void onFail(int code, String msg) {
                super.onFail(code, msg);
                NetworkLog.v("BnHttpHelper", "post onFail: " + code + "   " + msg);
                if (builder.needRetry) {
                    // Unlimited mode re-posts to the same URL and changes no counter.
                    if (builder.requestTime == HTTP_RETRY_ALWAYS) {
                        call = post(url, params);
                        call.enqueue(this);
                    } else {

                        if (builder.requestTimes!= null && builder.requestTimes.length > 0){
                            // Skips URLs whose counts are used up. Trace with requestTimes {2,1}:
                            // failures 1 and 2 retry requestUrls[0] (2 to 1 to 0), failure 3 moves
                            // to index 1 and retries requestUrls[1] (1 to 0), and failure 4 runs
                            // past the end and reports the error.
                            while (
                                    retryTimes[0] < builder.requestTimes.length
                                            && builder.requestTimes[retryTimes[0]] <=0
                            ) {
                                retryTimes[0]++;
                            }
                            // Every per-URL count is spent, so the last failure's code and message
                            // are reported.
                            if (retryTimes[0] >= builder.requestTimes.length) {
                                //走到了最后
                                getErrorResult(callBack ,code ,msg);
                                return;
                            } else if (builder.requestTimes[retryTimes[0]] > 0) {
                                builder.requestTimes[retryTimes[0]] --;
                                call = post(builder.requestUrls[retryTimes[0]], params);
                                call.enqueue(this);
                            }
                        } else {
                            // Single-URL counting: each failure spends one retry until requestTime
                            // reaches 0.
                            if (builder.requestTime > 0){
                                builder.requestTime --;
                                call = post(url, params);
                                call.enqueue(this);
                            } else {
                                //走到最后
                                getErrorResult(callBack ,code ,msg);
                            }
                        }
                    }
                } else {
                    // With retries off, the first failure's code, such as the HTTP status or -1,
                    // is reported.
                    getErrorResult(callBack ,code ,msg);
                }

            }
        };
        // Starts the first attempt; the call field is reassigned on every retry so that cancel
        // reaches the live attempt.
        call.enqueue(bnCallBack);
    }

    /**
     * 同步的数据请求，成功回调在调用线程中执行
     */
    public void doSynPost(final String url, final HashMap<String, Object> params, final BaseCallBack callBack) {
        NetworkLog.v("BnHttpHelper", "post: " + url);
        // Blocking POST; execute blocks the calling thread, so this belongs on a background
        // thread. It never fires the start or success listener hooks, yet errors still go to the
        // main thread through getErrorResult.
        call = post(url, params);
        // Created fresh on each call, so every recursive retry rescans requestTimes from index 0
        // and relies on the loop below to skip spent entries.
        final int retryTimes[] = {0};
        try {
            // Only non-2xx replies are retried; an IOException is reported to the callback as a
            // network failure (-1).
            Response response = call.execute();
            // HTTP_RETRY_ALWAYS repeats the request in this loop, so endless retries do not grow
            // the stack.
            while (!response.isSuccessful() && builder.needRetry && builder.requestTime == HTTP_RETRY_ALWAYS) {
                response.close();
                call = post(url, params);
                response = call.execute();
            }
            if (response.isSuccessful()) {
                // An IOException while reading the body is caught by the outer handler and
                // reported as REQUEST_ERROR.
                String responseString = response.body().string();
                try {
                    callBack.onResponse(responseString);
                } catch (IOException e) {
                    callBack.onError(null, -1, "解析数据异常");
                    e.printStackTrace();
                }
            } else {
                response.close();
                if (builder.needRetry) {
                    if (builder.requestTime == HTTP_RETRY_ALWAYS) {
                        // Retried in the loop above until a reply succeeds.
                    } else {

                        // Same per-URL selection as doPost, but each retry is a recursive
                        // doSynPost, and that inner call delivers the outcome.
                        if (builder.requestTimes!= null && builder.requestTimes.length > 0){
                            while (
                                    retryTimes[0] < builder.requestTimes.length
                                            && builder.requestTimes[retryTimes[0]] <=0
                            ) {
                                retryTimes[0]++;
                            }
                            if (retryTimes[0] >= builder.requestTimes.length) {
                                //走到了最后
                                getErrorResult(callBack ,response.code() ,response.message());
                                return;
                            } else if (builder.requestTimes[retryTimes[0]] > 0) {
                                builder.requestTimes[retryTimes[0]] --;
                                // Recursion depth is bounded by the sum of requestTimes, since
                                // each level spends one count before recursing.
                                doSynPost(builder.requestUrls[retryTimes[0]] , params ,callBack);
                            }
                        } else {
                            if (builder.requestTime > 0){
                                builder.requestTime --;
                                // One requestTime is spent before recursing, so the depth is at
                                // most its starting value.
                                doSynPost(url, params ,callBack);
                            } else {
                                //走到最后
                                getErrorResult(callBack ,response.code() ,response.message());
                            }
                        }
                    }
                } else {
                    getErrorResult(callBack ,response.code() ,response.message());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            getErrorResult(callBack ,HttpConstant.REQUEST_ERROR ,"网络请求失败");
        }

    }

    /**
     * Posts to the main looper, so requestFail and callBack.onError always run on the main thread,
     * whether reached from an OkHttp worker or a doSynPost caller; content is always null.
     */
    private void getErrorResult(final BaseCallBack callBack,final int code ,final String msg ){
        final Handler handler=new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestFail();
                callBack.onError(null ,code ,msg);
            }
        });
    }


    /**
     * Builds a form-encoded POST: keys are trimmed and values pass through String.valueOf, so a
     * null value is sent as the text null, and a null map gives an empty form.
     */
    public Call post(String url, HashMap<String, Object> params) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (params != null) {
            for (HashMap.Entry<String, Object> entry : params.entrySet()) {
                formBodyBuilder.add(entry.getKey().trim(), String.valueOf(entry.getValue()));
            }
        }
        FormBody body = formBodyBuilder.build();
        Request request = new Request.Builder().url(url).post(body)
                .build();
        // Each request derives a new client from the shared one with newBuilder, which in OkHttp
        // shares its connection pool and dispatcher; only the read timeout is overridden.
        OkHttpClient okHttpClient = OkHttpClientManager.getInstance().getOkHttpClient();
        OkHttpClient client = okHttpClient.newBuilder()
                .readTimeout(builder.time, TimeUnit.SECONDS)
                .build();

        return client.newCall(request);
    }


    /**
     * Asynchronous GET with the same retry rules and threading as doPost; each retry rebuilds the
     * query from params, and on the per-URL path it is appended to requestUrls entries.
     */
    public void doGet(final String url, final HashMap<String, Object> params, final BaseCallBack callBack) {
        NetworkLog.v("BnHttpHelper", "get: " + url);
        requestStart();
        call = httpget(url, params);

        final int retryTimes[] = {0};
        BnCallBack bnCallBack = new BnCallBack() {
            @Override
            protected void onSuccess(String response) {
                NetworkLog.v("BnHttpHelper", "get onSuccess: " + response);
                try {
                    requestSucess();
                    callBack.onResponse(response);
                } catch (IOException e) {
                    callBack.onError(null, -1, "解析数据异常");
                }
            }

            @Override
            protected void onFail(int code, String msg) {
                super.onFail(code, msg);
                NetworkLog.v("BnHttpHelper", "get onFail: " + code + "    " + msg);
                if (builder.needRetry) {
                    if (builder.requestTime == HTTP_RETRY_ALWAYS) {
                        call = httpget(url, params);
                        call.enqueue(this);
                    } else {
                        if (builder.requestTimes!= null && builder.requestTimes.length > 0){
                            while (
                                    retryTimes[0] < builder.requestTimes.length
                                            && builder.requestTimes[retryTimes[0]] <=0
                            ) {
                                retryTimes[0]++;
                            }
                            if (retryTimes[0] >= builder.requestTimes.length) {
                                //走到了最后
                                getErrorResult(callBack ,code ,msg);
                                return;
                            } else if (builder.requestTimes[retryTimes[0]] > 0) {
                                builder.requestTimes[retryTimes[0]] --;
                                call = httpget(builder.requestUrls[retryTimes[0]], params);
                                call.enqueue(this);
                            }
                        } else {
                            if (builder.requestTime > 0){
                                builder.requestTime --;
                                call = httpget(url, params);
                                call.enqueue(this);
                            } else {
                                //走到最后
                                getErrorResult(callBack ,code ,msg);
                            }
                        }
                    }
                } else {
                    getErrorResult(callBack ,code ,msg);
                }

            }
        };

        call.enqueue(bnCallBack);
    }


    /**
     * The query is appended whenever params is non-null, so an empty map yields a URL ending in
     * "?".
     */
    public Call httpget(final String url, final HashMap params) {
        String fullUrl = url;
        if (params != null) {
            fullUrl = fullUrl + "?" + getUrlParamsByMap(params);
        }
        Request request = new Request.Builder().url(fullUrl).build();
        OkHttpClient okHttpClient = OkHttpClientManager.getInstance().getOkHttpClient();
        OkHttpClient client = okHttpClient.newBuilder()
                .readTimeout(builder.time, TimeUnit.SECONDS)
                .build();
        return client.newCall(request);
    }

    /**
     * Joins entries as key=value with "&" and strips the trailing "&": {a=1, b=2} gives "a=1&b=2"
     * in HashMap iteration order, and a null or empty map gives an empty string.
     */
    public static String getUrlParamsByMap(HashMap<String, Object> map) {
        if (map == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (Map.Entry entry : map.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue());
            sb.append("&");
        }
        String s = sb.toString();
        if (s.endsWith("&")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }


    /**
     * Enqueues a ranged GET that resumes at startsPoint, with the body wrapped in
     * DownloadResponseBody for progress; callBack runs on OkHttp's thread. Returns the Call, or
     * null when the request cannot be built.
     */
    public Call download(String url, final DownloadListener downloadListener, final long startsPoint, Callback callBack) {
        final Request request ;
        try {
            // "bytes=N-" asks for everything from byte N onward, so 0 fetches the whole file;
            // Request.Builder.url throws on a malformed URL, which is caught below.
            request = new Request.Builder()
                    .url(url)
                    .header("RANGE", "bytes=" + startsPoint + "-")
                    .header("Connection", "keep-alive")
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            // No Call exists yet, so onFailure receives null for it.
            callBack.onFailure(null, new IOException(e.getMessage()));
            return null;
        }
        //下载进度监听
        Interceptor interceptor = new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                // A network interceptor sees the raw response; only its body is replaced, keeping
                // status and headers.
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DownloadResponseBody(originalResponse,startsPoint, downloadListener))
                        .build();
            }
        };

        // This Call stays local and is not stored in the call field, so cancel() does not reach
        // it; callers keep the returned Call instead.
        OkHttpClient client = OkHttpClientManager.getInstance().getOkHttpClient().newBuilder()
                .addNetworkInterceptor(interceptor)
                .readTimeout(builder.time, TimeUnit.SECONDS)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callBack);
        return call;
    }


    /*取消当前请求*/
    public void cancel() {
        // Cancels only the most recent request Call; a cancelled enqueued call then reaches
        // BnCallBack.onFailure like any network error.
        if (call != null) {
            call.cancel();
        }
    }


}
