package com.teldenor.common.biz.pojo.request.manager.goods.subject;

import lombok.Data;

/**
 * Request for the redemption codes of an order line.
 */
@Data
public class SubjectCouponDTO {

    private Long goodId;
    private Long skuId;
    private Integer num;
    private String orderId;
    private String orderNo;
}
