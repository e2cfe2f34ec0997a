package com.teldenor.common.biz.pojo.response.goods.query;

import java.io.Serializable;

import lombok.Data;

/**
 * The stock of a good or SKU. type 1 is SKU stock, 2 good stock.
 */
@Data
public class GoodsStockVO implements Serializable {

    private Long goodId;
    private Long skuId;
    private Integer type;
    private Integer totalQty;
    private Integer currentQty;
    private Integer usableQty;
    private Integer orderQty;
}
