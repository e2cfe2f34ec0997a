package com.teldenor.common.biz.enumerate.goods;

/**
 * Kind of stock row (g_goods_stock.type): 1 SKU stock, 2 stock of a good without specs.
 */
public enum StockTypeEnum {
    /**
     * Codes are stored in g_goods_stock.type, so existing constants must keep their numbers.
     */
    SKU(1, "规格库存"),
    GOOD(2, "商品库存");

    private final int code;
    private final String msg;

    StockTypeEnum(int code, String msg) {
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
