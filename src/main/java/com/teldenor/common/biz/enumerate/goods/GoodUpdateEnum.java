/*
 * Counters that can be updated on a good, sales or visits, each with a numeric code and a
 * description.
 */
package com.teldenor.common.biz.enumerate.goods;

/**
 * Counter of a good updated asynchronously by GoodsAsyncService.
 */
public enum GoodUpdateEnum {
    SALES(1, "销量"),
    ACCESS(2, "访问量");

    private final int code;
    private final String msg;

    GoodUpdateEnum(int code, String msg) {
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
