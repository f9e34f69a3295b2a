package com.jaltano.basecompose.network;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the one shared OkHttpClient; BnHttpHelper derives per-call clients from it with
 * newBuilder(), so they share its pool, dispatcher and interceptors.
 */
public class OkHttpClientManager {

    /**
     * The field is volatile so that double-checked locking never hands another thread a half-built
     * manager.
     */
    private static volatile OkHttpClientManager okHttpClientManager;
    private final OkHttpClient okHttpClient;

    public static OkHttpClientManager getInstance() {
        if (okHttpClientManager == null) {
            synchronized (OkHttpClientManager.class) {
                if (okHttpClientManager == null) {
                    okHttpClientManager = new OkHttpClientManager();
                }
            }
        }
        return okHttpClientManager;
    }

    private OkHttpClientManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // System property bnsdk.server (e.g. http://127.0.0.1:8765), read once here: when set,
        // every request keeps its path and query but goes to that scheme, host and port instead of
        // the fixed hosts in the code or the urls the server hands out. Unset, nothing changes.
        final HttpUrl server = HttpUrl.parse(System.getProperty("bnsdk.server", ""));
        // HttpUrl.parse returns null for "" and for any value that is not a full http or https
        // url, so no interceptor is added.
        if (server != null) {
            // This is an application interceptor, so it rewrites the first request of each call.
            // Redirects that OkHttp follows later keep the host they name.
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Only the scheme, host and port change. Path, query, headers and body stay as
                    // they were. Without an explicit port, the server's default port for its
                    // scheme is used.
                    HttpUrl url = request.url().newBuilder()
                            .scheme(server.scheme())
                            .host(server.host())
                            .port(server.port())
                            .build();
                    return chain.proceed(request.newBuilder().url(url).build());
                }
            });
        }
        okHttpClient = builder.build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
