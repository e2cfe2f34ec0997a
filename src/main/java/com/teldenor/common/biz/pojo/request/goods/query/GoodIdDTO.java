package com.teldenor.common.biz.pojo.request.goods.query;

import lombok.Data;

/**
 * Identifies one goods (and SKU) of a product line; also an entry of a cart query.
 */
@Data
public class GoodIdDTO {

    private Long goodId;
    private Long skuId;
    private Integer goodGroup;
    private String storeId;
    private Integer showModel;
}
