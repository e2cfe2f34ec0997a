/*
 * Kinds of stock operation, each with a boxed Integer code and a description; there is no lookup
 * by code, so callers read getCode() to record one.
 */
package com.teldenor.common.biz.enumerate.goods;

/**
 * Stock operations; the code is stored as GGoodsStockRecord.businessNo.
 */
public enum GoodStockOperateEnum {
    USER_ADD(1, "用户扣库存"),
    USER_REDUCE(2, "用户还原库存"),
    USER_LOCK_ADD(3, "用户锁定库存"),
    USER_LOCK_REDUCE(4, "用户锁定还原"),
    BUSINESS_ADD(5, "业务增加库存"),
    BUSINESS_REDUCE(6, "业务扣减库存"),
    TIMEOUT_USER_LOCK_THEN_ADD(7, "超时锁定库存后加库存"),
    TIMEOUT_USER_LOCK_THEN_REDUCE(8, "超时锁定库存后减库存");

    private final Integer code;
    private final String msg;

    GoodStockOperateEnum(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * The code is boxed, so compare it with equals; == compares identity.
     */
    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
