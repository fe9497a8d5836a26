/*
 * Sends a Volley request through HttpURLConnection and wraps the answer as an org.apache.http
 * response. performRequest opens the connection (through the proxy when one is set), applies
 * timeouts, merged headers and the method, and writes a body for POST, PUT and DELETE. It then
 * builds the status line, entity and headers from what the server sent. The proxy can be replaced
 * at any time, and each request reads it once.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HttpStack on HttpURLConnection, optionally through a proxy. Project copy replacing the served
 * Volley class; it hands BasicNetwork an org.apache.http response as that class expects.
 */
public class HurlStack implements HttpStack {

    /**
     * volatile, so a proxy set on one thread is seen by the threads running requests.
     */
    private volatile Proxy mProxy;

    public HurlStack() {
        this(null);
    }

    public HurlStack(Proxy proxy) {
        mProxy = proxy;
    }

    @Override
    public void setProxy(Proxy proxy) {
        mProxy = proxy;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        URL url = new URL(request.getUrl());
        // Read once into a local, so the null check and the open use the same value even if
        // setProxy runs in between.
        Proxy proxy = mProxy;
        HttpURLConnection connection = (HttpURLConnection) (proxy == null ? url.openConnection()
                : url.openConnection(proxy));
        // The same value bounds both connecting and each read.
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        // Caching is left to Volley's own cache, so the platform's cache is bypassed.
        connection.setUseCaches(false);
        connection.setDoInput(true);

        Map<String, String> headers = new HashMap<String, String>(additionalHeaders);
        // Applied after additionalHeaders, so the request's own value wins when both set the same
        // name.
        headers.putAll(request.getHeaders());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }

        int method = request.getMethod();
        connection.setRequestMethod(methodName(method));
        // Other methods never send a body, even when getBody returns one.
        if (method == Request.Method.POST || method == Request.Method.PUT
                || method == Request.Method.DELETE) {
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the caller's headers, so it replaces any Content-Type they gave.
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    // The body is fully written before getResponseCode, which sends the request
                    // and waits for the answer.
                    out.close();
                }
            }
        }

        int code = connection.getResponseCode();
        // HttpURLConnection gives -1 when the answer is not valid HTTP.
        if (code == -1) {
            throw new IOException("No response code from " + url);
        }
        // The version is fixed at HTTP/1.1 whatever the server answered.
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), code, connection.getResponseMessage()));
        // For example, a HEAD request, a 304 answer or any 1xx status gets no entity, so
        // BasicNetwork sees no body.
        if (hasBody(method, code)) {
            response.setEntity(entityOf(connection));
        }
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // The status line comes under a null name.
            if (header.getKey() != null) {
                // Each value is added separately, so a header sent several times, such as
                // Set-Cookie, keeps every value.
                for (String value : header.getValue()) {
                    response.addHeader(header.getKey(), value);
                }
            }
        }
        return response;
    }

    private static String methodName(int method) {
        switch (method) {
            case Request.Method.GET:
                return "GET";
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.HEAD:
                return "HEAD";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            default:
                // A method outside this list fails here, before the connection sends anything.
                throw new IllegalStateException("Unsupported request method " + method);
        }
    }

    private static boolean hasBody(int method, int code) {
        return method != Request.Method.HEAD && code >= 200
                && code != HttpURLConnection.HTTP_NO_CONTENT
                && code != HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    private static BasicHttpEntity entityOf(HttpURLConnection connection) {
        InputStream in;
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            // Error statuses carry their body in the error stream.
            in = connection.getErrorStream();
        }
        BasicHttpEntity entity = new BasicHttpEntity();
        // When neither stream exists, an empty stream is used so readers never get null content.
        entity.setContent(in != null ? in : new ByteArrayInputStream(new byte[0]));
        // getContentLength gives -1 when the server sends no length.
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        return entity;
    }
}
