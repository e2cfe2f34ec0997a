package com.teldenor.common.biz.enumerate.goods;

/**
 * Commission type: MONEY is a fixed amount, PERCENT a share of the price (stored as a fraction, e.g. 0.1000 for 10%).
 */
public enum GoodCommissionType {
    MONEY(1, "固定金额"),
    PERCENT(2, "百分比");

    private final int code;
    private final String msg;

    GoodCommissionType(int code, String msg) {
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
     * False for null and for any code other than 1 or 2.
     */
    public static boolean checkCode(Integer code) {
        if (code == null) {
            return false;
        }
        for (GoodCommissionType e : values()) {
            // This unboxes code, and the null check above keeps it from throwing.
            if (e.code == code) {
                return true;
            }
        }
        return false;
    }
}
