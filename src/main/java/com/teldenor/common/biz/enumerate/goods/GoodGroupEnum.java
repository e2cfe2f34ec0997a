package com.teldenor.common.biz.enumerate.goods;

/**
 * Product line of a good, same codes as BizTypeEnum.
 */
public enum GoodGroupEnum {
    /**
     * Codes 1 and 2 match BizTypeEnum. There is no counterpart to BizTypeEnum.SUBJECT (3).
     */
    COMMUNITY(1, "社区团购"),
    PARCEL(2, "包裹");

    private final int code;
    private final String msg;

    GoodGroupEnum(int code, String msg) {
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
