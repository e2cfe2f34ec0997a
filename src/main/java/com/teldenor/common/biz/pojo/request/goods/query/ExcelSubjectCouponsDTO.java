package com.teldenor.common.biz.pojo.request.goods.query;

import lombok.Data;

/**
 * One row of an imported redemption-code sheet: goods, SKU and code.
 */
@Data
public class ExcelSubjectCouponsDTO {

    private Long goodId;
    private Long skuId;
    private String coupon;
}
