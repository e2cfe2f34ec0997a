/*
 * Store parameter keys: each constant holds the key text in code and a description in msg, for the
 * payment and commission settings.
 */
package com.teldenor.common.biz.enumerate.sys.param;

/**
 * Keys of the store system parameters read through SysParameterFeignClient.
 */
public enum SysParamKeyTypeEnum {
    PAY("PAY_SET", "支付设置"),
    COMMISSION("COMMISSION_SET", "分佣设置");

    private final String code;
    private final String msg;

    SysParamKeyTypeEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * The key text, not the constant's name.
     */
    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
