package com.teldenor.common.biz.pojo.request.manager.goods.subject;

import lombok.Data;

/**
 * Request to reduce the stock of a subject goods for an order.
 */
@Data
public class SubjectReduceStockDTO {

    private String orderId;
    private Long goodId;
    private Long skuId;
    private Integer type;
    private Integer num;
}
