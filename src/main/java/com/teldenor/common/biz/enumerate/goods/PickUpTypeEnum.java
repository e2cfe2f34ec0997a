package com.teldenor.common.biz.enumerate.goods;

/**
 * Pick-up time rule: FIXED is a number of working days after sale end, CUSTOM a given date (epoch ms).
 */
public enum PickUpTypeEnum {
    FIXED(1, "固定天数"),
    CUSTOM(2, "指定日期");

    private final int code;
    private final String msg;

    PickUpTypeEnum(int code, String msg) {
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
     * Returns the type with this code, or null for an unknown code.
     */
    public static PickUpTypeEnum getEnumByCode(int code) {
        // Takes an int, so a null Integer from a caller fails on unboxing before this method runs.
        for (PickUpTypeEnum e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return null;
    }

    public static boolean checkCode(Integer code) {
        // Null is tested first because passing it to getEnumByCode(int) would throw.
        return code != null && getEnumByCode(code) != null;
    }

    /**
     * Returns the description of the type with this code, or null for an unknown code.
     */
    public static String getMsgByCode(int code) {
        // Returns null for an unknown code, not an empty string.
        PickUpTypeEnum e = getEnumByCode(code);
        return e == null ? null : e.msg;
    }
}
