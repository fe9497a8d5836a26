package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.net.Proxy;
import java.util.Map;

/**
 * Sends one request over HTTP. This project copy replaces the served Volley interface (same
 * performRequest, which BasicNetwork calls) and adds setProxy.
 */
public interface HttpStack {

    /**
     * Sends the request with its own headers plus additionalHeaders and returns the answer,
     * whatever its status code.
     */
    HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;

    /**
     * Requests sent after this go through proxy; null connects directly.
     */
    void setProxy(Proxy proxy);
}
