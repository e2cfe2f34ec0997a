package com.teldenor.common.biz.pojo.request.goods.save;

import lombok.Data;

/**
 * Request to create the stock entry of a goods or SKU.
 */
@Data
public class StockSaveDTO {

    private Long goodId;
    private String goodCode;
    private Long skuId;
    private Integer qty;
}
