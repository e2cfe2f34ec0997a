package com.teldenor.common.biz.pojo.request.goods.spec;

import java.util.List;

import lombok.Data;

/**
 * Request of the SKU editor: all SKUs of a goods with their specs.
 */
@Data
public class SkuSpecSaveDTO {

    private Long goodId;
    private List<GoodSkuDTO> skuInfos;
    /**
     * goodGroup, storeId and the user fields also appear on each GoodSkuDTO entry.
     */
    private Integer goodGroup;
    private Long storeId;
    private String userId;
    private String userName;
}
