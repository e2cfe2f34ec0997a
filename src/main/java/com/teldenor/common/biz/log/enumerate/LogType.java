package com.teldenor.common.biz.log.enumerate;

/**
 * Business area of a change-log row; its code is stored in s_entity_modify_logs.business_type.
 */
public enum LogType {
    /**
     * The code is stored in business_type, so existing constants must keep their numbers.
     */
    GOOD(1, "商品");

    private final Integer code;
    private final String msg;

    LogType(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
