package com.teldenor.common.biz.enumerate.goods;

/**
 * Sales rule types of a good (g_goods_community_sales_rules.type); type 1 holds provinces/cities.
 */
public enum GoodSalesRulesEnum {
    /**
     * Codes are stored in the type column, so renumbering one changes the meaning of existing
     * rows.
     */
    CITY(1, "省市"),
    MEMBER(2, "会员"),
    EXCLUDEDAREA(3, "不配送区域");

    private final int code;
    private final String msg;

    GoodSalesRulesEnum(int code, String msg) {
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
