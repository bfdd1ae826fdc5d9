/*
 * Each call derives a client from one shared OkHttpClient, giving it its own timeouts and, when
 * asked, a fixed address. It then wraps the unstarted Call in a ResultData. Errors while building
 * come back as code -1 with a message, never as exceptions.
 */
package com.valrevio.cloudpn.util;

import com.valrevio.cloudpn.bean.ResultData;

import java.net.InetAddress;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the calls of apiCall without starting them: code 0 holds the call, which the caller
 * enqueues. timeout is in seconds, 0 meaning the default. A non-null hostAddr answers for the
 * URL's host, so the API domains need not resolve.
 */
public class HTTP {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final int DEFAULT_TIMEOUT = 15;
    /**
     * One base client. newBuilder shares its connection pool and dispatcher with every derived
     * client, so per-call settings stay cheap.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static ResultData PostAsyn(String url, InetAddress hostAddr, String json, int timeout, boolean errBack) {
        // The body is sent as JSON text with the UTF-8 charset.
        return build(url, hostAddr, RequestBody.create(JSON_TYPE, json), timeout);
    }

    public static ResultData GetAsyn(String url, InetAddress hostAddr, int timeout, boolean errBack) {
        // A null body leaves the request as GET, the builder's default.
        return build(url, hostAddr, null, timeout);
    }

    private static ResultData build(String url, InetAddress hostAddr, RequestBody body, int timeout) {
        try {
            Request.Builder request = new Request.Builder().url(url);
            if (body != null) request.post(body);
            // Zero or negative timeouts fall back to 15 seconds, and the value applies alike to
            // connect, read and write. A timeout of 5 gives 5 s each; 0 gives 15 s each.
            int seconds = timeout > 0 ? timeout : DEFAULT_TIMEOUT;
            OkHttpClient.Builder builder = client.newBuilder()
                    .connectTimeout(seconds, TimeUnit.SECONDS)
                    .readTimeout(seconds, TimeUnit.SECONDS)
                    .writeTimeout(seconds, TimeUnit.SECONDS);
            // The custom DNS answers hostAddr for every name this client looks up, while the URL's
            // host name is still what the request carries.
            if (hostAddr != null) builder.dns(host -> Collections.singletonList(hostAddr));
            Call call = builder.build().newCall(request.build());
            ResultData result = new ResultData(0);
            result.setCall(call);
            return result;
        } catch (Exception e) {
            // An invalid URL makes Request.Builder.url throw and ends here. The message falls back
            // to the exception's toString when it has none.
            ResultData result = new ResultData(-1);
            result.setMsg(e.getMessage() == null ? e.toString() : e.getMessage());
            return result;
        }
    }
}
