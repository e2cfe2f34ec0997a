package com.teldenor.common.biz.enumerate.goods;

/**
 * Whether a store copy of a group good shares the group good's stock (groupStock).
 */
public enum GoodShareStockEnum {
    /**
     * Codes start at 0 here, while the other goods enums start at 1.
     */
    NOT_SHARE(0, "不共享库存"),
    SHARE(1, "共享库存");

    private final int code;
    private final String msg;

    GoodShareStockEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
