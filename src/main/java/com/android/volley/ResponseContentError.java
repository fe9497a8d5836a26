/*
 * Volley error carrying the ErrorCode that GsonRequest read from a response's "code" field.
 */
package com.android.volley;

import com.pelretec.degree.common.net.ErrorCode;

public class ResponseContentError extends VolleyError {

    private ErrorCode errorCode;

    ResponseContentError(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
