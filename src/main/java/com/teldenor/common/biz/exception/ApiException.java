package com.teldenor.common.biz.exception;

/**
 * Unchecked business error carrying a result code (usually a CodeEnums code) and a message for the caller.
 */
public class ApiException extends RuntimeException {

    private final Integer code;
    private final String errMsg;

    public ApiException(Integer code, String msg) {
        // The message goes to super, so getMessage() and stack traces show it. errMsg holds the
        // same text.
        super(msg);
        this.code = code;
        this.errMsg = msg;
    }

    public static ApiException getInstance(Integer code, String msg) {
        return new ApiException(code, msg);
    }

    public Integer getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
