package com.pelretec.degree.common.net;

/**
 * Error numbers the server sends in "code", plus the app's own network failure. The info text is
 * what callers show in a toast.
 */
public enum ErrorCode {
    UNKNOWN(-1, "未知错误"),
    NETWORK_ERROR(-2, "网络连接失败，请检查网络"),
    USER_NOT_LOGIN(1001, "登录过期，请重新登录");

    private final int code;
    private String info;

    ErrorCode(int code, String info) {
        this.code = code;
        this.info = info;
    }

    /**
     * Numbers that match no constant give UNKNOWN.
     */
    public static ErrorCode valueOf(int code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return UNKNOWN;
    }

    public String getErrorInfo() {
        return info;
    }

    /**
     * Replaces the shown text, e.g. with the server's message for an UNKNOWN code.
     */
    public void setInfo(String info) {
        this.info = info;
    }
}
