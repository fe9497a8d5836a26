/*
 * Checks how GsonRequest splits a URL. For POST, PUT and DELETE the query is cut off the URL and
 * sent as the UTF-8 body, while a GET keeps its URL whole. When a field name and a file are given,
 * the body becomes multipart form data holding the file part and each query field decoded.
 */
package com.pelretec.degree;

import com.android.volley.GsonRequest;
import com.android.volley.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What GsonRequest sends: the URL's query goes into the body of every request but a GET. */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    private static final String URL = "http://m.app.example/user/modifyUserInfo?userNick=a%20b&sessionToken=t1";

    @Test
    public void queryMovesIntoThePlainOrMultipartBody() throws Exception {
        for (int method : new int[] {Request.Method.POST, Request.Method.PUT, Request.Method.DELETE}) {
            GsonRequest<String> request = new GsonRequest<String>(method, URL, String.class, null, null, null, null);
            assertEquals("http://m.app.example/user/modifyUserInfo", request.getUrl());
            // The plain body keeps the query exactly as written, still percent-encoded, so %20
            // stays %20.
            assertEquals("userNick=a%20b&sessionToken=t1", new String(request.getBody(), "UTF-8"));
        }
        assertEquals(URL, new GsonRequest<String>(Request.Method.GET, URL, String.class, null, null, null, null).getUrl());

        // A four-byte file in the app's cache dir is the upload; the body check below looks for
        // its text.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write("JPEG".getBytes("UTF-8"));
        out.close();
        GsonRequest<String> upload = new GsonRequest<String>(Request.Method.PUT, URL, String.class, "head", picture, null, null);
        String body = new String(upload.getBody(), "UTF-8");
        assertTrue(upload.getBodyContentType(), upload.getBodyContentType().startsWith("multipart/form-data; boundary="));
        assertTrue(body, body.contains("name=\"head\"; filename=\"head.jpg\"") && body.contains("JPEG"));
        // In the multipart body the query fields are decoded, so userNick=a%20b arrives as the
        // text a b.
        assertTrue(body, body.contains("name=\"userNick\"") && body.contains("a b"));
    }
}
