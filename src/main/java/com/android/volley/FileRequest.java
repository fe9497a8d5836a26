package com.android.volley;

import com.android.volley.toolbox.HttpHeaderParser;
import com.pelretec.degree.common.utils.DirectoryManager;
import com.pelretec.degree.common.utils.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a URL's body into a file of the data directory, named by the MD5 of the URL, and
 * delivers that file.
 */
public class FileRequest extends Request<File> {

    private final Response.Listener<File> mListener;

    public FileRequest(int method, String url, Response.Listener<File> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        // The body ends up in its own file, so it is not kept a second time in the disk cache.
        setShouldCache(false);
    }

    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {
        File file = new File(DirectoryManager.getDirectory(DirectoryManager.DIR.DATA),
                TextUtil.md5(getUrl()));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(response.data);
        } catch (IOException e) {
            file.delete();
            return Response.error(new VolleyError(e));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return Response.success(file, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(File response) {
        if (mListener != null) mListener.onResponse(response);
    }
}
