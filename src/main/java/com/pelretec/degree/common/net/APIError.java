package com.pelretec.degree.common.net;

import com.android.volley.ResponseContentError;
import com.android.volley.VolleyError;

/**
 * A failed API request: the server's error code when the server answered with one, otherwise a
 * network error.
 */
public class APIError {

    private final VolleyError error;

    public APIError(VolleyError error) {
        this.error = error;
    }

    public ErrorCode getErrorCode() {
        if (error instanceof ResponseContentError) {
            return ((ResponseContentError) error).getErrorCode();
        }
        return ErrorCode.NETWORK_ERROR;
    }
}
