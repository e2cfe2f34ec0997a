package com.teldenor.common.biz.pojo.request.goods.save;

import lombok.Data;

/**
 * Request to add views to a goods SKU.
 */
@Data
public class GoodViewCountDTO {

    private Long goodId;
    private Long skuId;
    private Integer viewcount;
}
