package com.teldenor.common.biz.pojo.request.goods.save;

import lombok.Data;

/**
 * A SKU id with a store id.
 */
@Data
public class SkuStoreDTO {

    private Long skuId;
    private Long storeId;
}
