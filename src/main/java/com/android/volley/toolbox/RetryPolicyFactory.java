package com.android.volley.toolbox;

import com.android.volley.DefaultRetryPolicy;

/**
 * Timeouts and retries for the kinds of requests the app sends.
 */
public class RetryPolicyFactory {

    public enum RETRY_POLICY {
        /** API calls: most of them change data on the server, so they are not sent twice. */
        NORMAL,
        /** File uploads: longer timeout, no retry. */
        MULTIPART,
        /** Downloads: long timeout, one retry, as a GET can be repeated safely. */
        DOWNLOAD
    }

    public static DefaultRetryPolicy getRetryPolicy(RETRY_POLICY policy) {
        switch (policy) {
            case MULTIPART:
                return new DefaultRetryPolicy(30 * 1000, 0, 1f);
            case DOWNLOAD:
                return new DefaultRetryPolicy(30 * 1000, 1, 1f);
            case NORMAL:
            default:
                return new DefaultRetryPolicy(15 * 1000, 0, 1f);
        }
    }
}
