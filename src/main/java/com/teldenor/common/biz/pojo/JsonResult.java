/*
 * Standard reply envelope: ok wraps data with the SUCCESS code and message, build sets any code,
 * and isSuccess reports whether the code is 200.
 */
package com.teldenor.common.biz.pojo;

import com.teldenor.common.biz.enumerate.CodeEnums;

import java.io.Serializable;

import lombok.Data;

/**
 * The reply wrapper of the JSON endpoints: a code from CodeEnums, its message and the data.
 */
@Data
public class JsonResult<T> implements Serializable {

    private Integer code;
    private String msg;
    private T data;

    /**
     * Success with null data.
     */
    public static <T> JsonResult<T> ok() {
        return ok(null);
    }

    public static <T> JsonResult<T> ok(T data) {
        return build(CodeEnums.SUCCESS.getCode(), CodeEnums.SUCCESS.getMsg(), data);
    }

    public static <T> JsonResult<T> build(Integer code, String msg, T data) {
        JsonResult<T> result = new JsonResult<>();
        result.setCode(code);
        result.setMsg(msg);
        result.setData(data);
        return result;
    }

    /**
     * Calling equals on the boxed SUCCESS code makes a null code false rather than throwing.
     */
    public boolean isSuccess() {
        return CodeEnums.SUCCESS.getCode().equals(code);
    }
}
