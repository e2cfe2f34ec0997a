/*
 * Types of a good, each pairing a numeric code from 1 to 6 with a description; checkCode validates
 * a type that comes in from a request.
 */
package com.teldenor.common.biz.enumerate.goods;

/**
 * Type of a good (the type field).
 */
public enum GoodTypeEnum {
    ORDINARY(1, "普通商品"),
    TEST(2, "测试商品"),
    EXPRESS_HOME(3, "快递到家"),
    TODAY_RECOMMEND(4, "今日推荐"),
    NEW_USER(5, "新人专享"),
    SUBJECT_DYNAMIC(6, "课代表动态商品");

    private final int code;
    private final String msg;

    GoodTypeEnum(int code, String msg) {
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
     * True only for codes 1 to 6; null is rejected first, since the comparison in the loop unboxes
     * it.
     */
    public static boolean checkCode(Integer code) {
        if (code == null) {
            return false;
        }
        for (GoodTypeEnum e : values()) {
            if (e.code == code) {
                return true;
            }
        }
        return false;
    }
}
