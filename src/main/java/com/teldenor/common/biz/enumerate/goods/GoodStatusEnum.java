/*
 * Sale statuses of a good or SKU: each constant pairs a numeric code with a description, and
 * checkCode tells whether an incoming code names one of them.
 */
package com.teldenor.common.biz.enumerate.goods;

/**
 * Sale status of a good or SKU: 1 up, 2 down, 3 waiting for review.
 */
public enum GoodStatusEnum {
    UP(1, "上架"),
    DOWN(2, "下架"),
    CHECK(3, "待审核");

    private final int code;
    private final String msg;

    GoodStatusEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Null returns false before the loop, because the comparison there unboxes code.
     */
    public static boolean checkCode(Integer code) {
        if (code == null) {
            return false;
        }
        for (GoodStatusEnum e : values()) {
            if (e.code == code) {
                return true;
            }
        }
        return false;
    }
}
