package com.teldenor.common.biz.pojo.response.goods.subject;

import java.io.Serializable;

import lombok.Data;

/**
 * A coupon import row that failed, with the reason.
 */
@Data
public class ExcelSubjectCouponsVO implements Serializable {

    /**
     * Ids are kept as text so that a row whose id cannot be parsed can still be reported.
     */
    private String goodId;
    private String skuId;
    private String coupon;
    private String errMsg;
}
