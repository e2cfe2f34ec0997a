package com.teldenor.common.biz.enumerate;

/**
 * Product line of a good (the goodGroup field): 1 community, 2 parcel, 3 subject.
 */
public enum BizTypeEnum {
    /**
     * Codes are stored in goodGroup, so existing constants must keep their numbers.
     */
    COMMUNITY(1, "社区团购"),
    PARCEL(2, "包裹"),
    SUBJECT(3, "课代表");

    private final int code;
    private final String msg;

    BizTypeEnum(int code, String msg) {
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
     * Returns the product line with this code, or null for null or an unknown code.
     */
    public static BizTypeEnum getEnumByCode(Integer code) {
        if (code == null) {
            return null;
        }
        for (BizTypeEnum e : values()) {
            // This unboxes code, and the null check above keeps it from throwing.
            if (e.code == code) {
                return e;
            }
        }
        return null;
    }

    /**
     * True only for 1, 2 or 3; null gives false.
     */
    public static boolean checkCode(Integer code) {
        return getEnumByCode(code) != null;
    }
}
