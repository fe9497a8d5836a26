/*
 * Volley request that, for every method but GET, moves the URL query into the body: as a form
 * string, or as multipart string parts beside a file when one is given. The constructor and
 * setRedirectUrl both send the URL through processUrlChange, which fills params or entity. getBody
 * and getBodyContentType later read whichever was set, chosen by whether mFile is null. On
 * response, parseNetworkResponse returns raw text, a saved file, or a Gson object from the
 * envelope's "data" field, and turns a non-success "code" into ResponseContentError; an unknown
 * code's server message is kept for deliverError.
 */
package com.android.volley;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelretec.degree.base.BaseApplication;
import com.pelretec.degree.common.log.CommonLog;
import com.pelretec.degree.common.login.LoginUtils;
import com.pelretec.degree.common.net.ErrorCode;
import com.pelretec.degree.common.net.core.http.GsonBuilderFactory;
import com.pelretec.degree.common.ui.dialog.DialogUtil;
import com.pelretec.degree.common.utils.DirectoryManager;
import com.pelretec.degree.common.utils.FileUtils;
import com.pelretec.degree.common.utils.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GsonRequest<T> extends Request<T> {

    /**
     * recognize the response data whether contain the {"code":200} stuff
     */
    private static final String ERROR_NO_0_EXPRESSION = "[\\S\\s]*\"code\"\\s*:\\s*200[\\s\\S]*";
    private static CommonLog log = CommonLog.getLog("GsonRequest");
    /**
     * May be null, in which case deliverResponse drops successful results.
     */
    private final Response.Listener<T> mListener;
    /**
     * use it to generate target object
     */
    private final Type mClazz;
    /**
     * Multipart is used only when mFile is non-null; mFileParam names the form part that holds the
     * file.
     */
    private final String mFileParam;
    private final File mFile;
    /**
     * Built by processUrlChange only when mFile is set and null otherwise, so getBodyContentType
     * and getBody read it only on the file path.
     */
    private MultipartEntity entity;
    /**
     * Raw query text after '?', for example "a=1&b=2" from ".../p?a=1&b=2", sent as the body when
     * there is no file; stays null when the URL has no query.
     */
    private String params;
    /**
     * The server's message for an unknown error code, put on ErrorCode.UNKNOWN in deliverError.
     */
    private String errorMessage;

    public GsonRequest(int method, String url, Class<T> clazz, String fileParam, File file, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // For non-GET methods the base class gets the URL cut at the first '?', so ".../p?a=1" is
        // requested as ".../p"; GET keeps the full URL.
        super(method, method == Request.Method.GET ? url : url.indexOf('?') == -1 ? url : url.substring(0, url.indexOf('?')), errorListener);
        this.mFile = file;
        this.mFileParam = fileParam;
        this.mClazz = clazz;
        this.mListener = listener;
        // Must run after mFile and mFileParam are set, since it picks multipart or plain body from
        // mFile; the returned URL is not needed here.
        processUrlChange(url);
    }

    /**
     * Returns the URL without its query for non-GET methods and stores that query for the body;
     * GET URLs come back unchanged. When a file is set, each call starts a new MultipartEntity.
     */
    private String processUrlChange(String url) {
        // Every method whose URL the constructor cut (all but GET) gets its query in the body.
        if (getMethod() != Request.Method.GET) {
            int indexOfStartSign = url.indexOf('?');
            if (mFile != null) {
                entity = new MultipartEntity();
                try {
                    // A failure here is only logged, leaving in entity whatever parts were already
                    // added.
                    buildMultipartEntity(url, mFile, mFileParam);
                } catch (Exception e) {
                    log.e(e, "buildMultipartEntry error");
                }
            } else if (indexOfStartSign != -1) {//post方式,将地址后的参数放入请求体
                params = url.substring(indexOfStartSign + 1);
            }
            if (indexOfStartSign != -1) {
                url = url.substring(0, indexOfStartSign);
            }
        }
        return url;
    }

    @Override
    public void setRedirectUrl(String url) throws IllegalStateException {
        // A redirect target gets the same split, so its query replaces the body before the base
        // class stores the shortened URL.
        url = processUrlChange(url);
        super.setRedirectUrl(url);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map holding only this header, so no headers from the base class are sent.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Wap-Proxy-Cookie", "none");
        return headers;
    }

    /**
     * Stores the HTTP Date header as epoch milliseconds through the app's DateUtils; a missing or
     * unparsable date leaves the stored value as it was.
     */
    private static void extractServerDate(String date) {
        if (date != null) {
            try {
                com.pelretec.degree.common.utils.DateUtils.setServerDate(DateUtils.parseDate(date).getTime());
            } catch (DateParseException e) {
                // do nothing
            }
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        extractServerDate(response.headers.get("Date"));
        Response<T> tResponse;
        try {
            String jsonResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            log.e("json.url:%s", getUrl());
            log.e("jsonResponse:%s", jsonResponse);
            // Identity checks on the target type: String gets the decoded text as is, File gets
            // the raw bytes on disk, and any other type goes through JSON.
            if (mClazz == String.class) {
                tResponse = (Response<T>) Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));
            } else if (mClazz == File.class) {
                // The file name is the MD5 of the URL, so repeated requests to the same URL
                // overwrite one file in the data directory.
                String fName = TextUtil.md5(getUrl());
                File f = new File(DirectoryManager.getDirectory(DirectoryManager.DIR.DATA), fName);
                FileUtils.writeFile(f.getAbsolutePath(), response.data);
                tResponse = (Response<T>) Response.success(f, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // A plain substring test that matches only the quoted, spaceless form
                // "code":"200", as in {"code":"200","data":{...}}; after a match only the "data"
                // value is parsed into the target type.
                if (jsonResponse.trim().contains("\"code\":\"200\"")) {
                    jsonResponse = new JSONObject(jsonResponse).getString("data");
                    // Emoji are filtered out of the text only on API levels below Jelly Bean.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        jsonResponse = TextUtil.filterEmoji(jsonResponse);
                    }
                    Gson gson = GsonBuilderFactory.createBuilder();
                    T obj = gson.fromJson(jsonResponse, mClazz);
                    tResponse = Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    // Any other body must be a JSON object; a bare array or plain text ends in the
                    // JSONException branch below as a ParseError.
                    JSONObject json = new JSONObject(jsonResponse);
                    if (json.has("code")) {
                        int errNo = json.getInt("code");
                        ErrorCode errorCode = ErrorCode.valueOf(errNo);
                        // Only an UNKNOWN code keeps the server's "message", which deliverError
                        // later puts on ErrorCode.UNKNOWN.
                        if (errorCode == ErrorCode.UNKNOWN) {
                            if (json.has("message")) {
                                errorMessage = json.getString("message");
                            }
                        } else if (errorCode == ErrorCode.USER_NOT_LOGIN) {
                            // An expired session shows a toast, then logs out and reopens login
                            // from the top activity if one exists; the request still fails below.
                            new DialogUtil().showToast(BaseApplication.getApplication(), "登录过期，请重新登录", false);
                            Activity currentActivity = BaseApplication.getTopActivity();
                            if (currentActivity != null) {
                                LoginUtils.getInstance().logout();
                                LoginUtils.getInstance().login(currentActivity);
                            }
                        }
                        tResponse = Response.error(new ResponseContentError(errorCode));
                    } else {
                        // A body with no "code" field is treated as the object itself and parsed
                        // whole.
                        Gson gson = GsonBuilderFactory.createBuilder();
                        T obj = gson.fromJson(jsonResponse, mClazz);
                        tResponse = Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Encoding and JSON failures all become ParseError; other exceptions are not caught
            // here.
            tResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            tResponse = Response.error(new ParseError(e));
        } catch (JSONException e) {
            tResponse = Response.error(new ParseError(e));
        }
        return tResponse;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Deliveries run one at a time on the main thread, so each listener reads its own message
        // from the shared constant, however the parsing threads interleaved.
        if (errorMessage != null) {
            ErrorCode.UNKNOWN.setInfo(errorMessage);
        }
        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) mListener.onResponse(response);
    }

    private void buildMultipartEntity(String url, File file, String fileParam) throws Exception {
        // The file part goes first, then each query pair as a UTF-8 string part. URLEncodedUtils
        // decodes percent escapes, so "?a=1&b" yields parts a="1" and b="", since a missing value
        // is sent as an empty string.
        entity.addPart(fileParam, new FileBody(file));
        // Only the query is parsed, so characters that no URI allows elsewhere do not fail it.
        int queryStart = url.indexOf('?');
        List<NameValuePair> pairs = URLEncodedUtils.parse(queryStart == -1 ? "" : url.substring(queryStart + 1), Charset.forName("UTF-8"));
        for (NameValuePair entry : pairs) {
            String value = entry.getValue();
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
            entity.addPart(entry.getName(), new StringBody(value, Charset.forName("UTF-8")));
        }
    }

    @Override
    public Priority getPriority() {
        // IMMEDIATE makes Volley's queue take this request ahead of waiting requests of lower
        // priority.
        return Priority.IMMEDIATE;
    }

    @Override
    public String getBodyContentType() {
        // The multipart type carries the entity's boundary, which must match the one that getBody
        // writes.
        return mFile == null ? super.getBodyContentType() : entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body = null;
        // Plain path: the bytes of params in getParamsEncoding, or no body at all when the URL had
        // no query.
        if (mFile == null) {
            try {
                body = params == null ? null : params.getBytes(getParamsEncoding());
            } catch (UnsupportedEncodingException uee) {
                log.w("Unsupported Encoding while trying to get the bytes of %s using %s", params, getParamsEncoding());
            }
        } else {
            // Multipart path: the whole entity, file included, is written into memory; an I/O
            // error or OOM is logged and leaves the body null.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                entity.writeTo(bos);
                bos.close();
                body = bos.toByteArray();
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
            } catch (OutOfMemoryError e) {
                VolleyLog.e("OOM writing to ByteArrayOutputStream");
            }
        }
        return body;
    }

}
