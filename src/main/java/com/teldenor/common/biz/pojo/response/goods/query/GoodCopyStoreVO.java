package com.teldenor.common.biz.pojo.response.goods.query;

import java.io.Serializable;

import lombok.Data;

/**
 * One store in the copy list of a group good: whether the good was copied there, and the copy's
 * prices, sync time and sale window (epoch ms).
 */
@Data
public class GoodCopyStoreVO implements Serializable {

    private String storeId;
    private String storeName;
    private Boolean isAdded;
    /**
     * Prices are text here, not BigDecimal.
     */
    private String shipmentPrice;
    private String costPrice;
    private String goodId;
    private String syncTimeStr;
    /**
     * These are epoch milliseconds, while syncTimeStr is already formatted text.
     */
    private Long saleStartTime;
    private Long saleEndTime;
}
