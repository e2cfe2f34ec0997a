package com.teldenor.common.biz.enumerate;

/**
 * Result codes shared by the services: JsonResult.code, ApiException.code and the status of the
 * product service's protobuf replies.
 */
public enum CodeEnums {
    SUCCESS(200, "成功"),
    PARA_ERR(400, "参数错误"),
    NONCE_REPEAT(409, "重复请求"),
    ERROR(500, "失败"),
    SYS_BIZ_ERR(501, "业务处理异常"),
    SYSTEM_ERR(502, "系统异常"),
    CONTAINS_ERROR(503, "部分处理失败"),
    PLATFORM_SERVICE_DOWN(601, "平台服务不可用"),
    PLATFORM_SERVICE_SYS_BIZ_ERR(602, "平台服务业务异常"),
    PLATFORM_SERVICE_RETRY(603, "平台服务繁忙,请重试");

    /**
     * The code is an Integer, so compare it with equals, as JsonResult.isSuccess does. Codes such
     * as 200 lie outside the small Integer cache, so == may compare distinct objects.
     */
    private final Integer code;
    private final String msg;

    CodeEnums(Integer code, String msg) {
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
