/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry serves: the
 * members the app calls, handing on to OkHttp 3. Callbacks run on the main thread.
 *
 * Setting: the system property "wangle.backend" (or the environment variable WANGLE_BACKEND),
 * e.g. http://127.0.0.1:8090, sends every request to that base, keeping the URL's path; absent,
 * the URLs go out as written.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    /** The URL to call: the backend setting's scheme, host and port with the URL's own path. */
    public static String route(String url) {
        String base = System.getProperty("wangle.backend", System.getenv("WANGLE_BACKEND"));
        HttpUrl target = base == null || base.isEmpty() ? null : HttpUrl.parse(base);
        HttpUrl given = HttpUrl.parse(url);
        if (target == null || given == null) {
            return url;
        }
        return given.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }
}
