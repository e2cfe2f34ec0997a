package com.teldenor.common.biz.enumerate;

/**
 * Business codes for IdGenUtil.getBizId; the code is the prefix of the generated id.
 */
public enum IdGenBizCode {
    /**
     * The code becomes the prefix of every new id, so changing it changes the prefix of ids
     * generated afterwards.
     */
    STOCK("ST", "库存编码"),
    GD("GD", "商品编码");

    private final String code;
    private final String msg;

    IdGenBizCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
