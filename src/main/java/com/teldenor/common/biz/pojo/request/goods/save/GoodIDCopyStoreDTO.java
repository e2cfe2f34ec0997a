package com.teldenor.common.biz.pojo.request.goods.save;

import lombok.Data;

/**
 * A goods and a store with the shipment price for it; also an entry of
 * GoodCopyDTO.copyStoreInfos.
 */
@Data
public class GoodIDCopyStoreDTO {

    private Long goodId;
    private Long storeId;
    /**
     * Text, not BigDecimal like the prices of GoodsSaveDTO.
     */
    private String outStorePrice;
}
