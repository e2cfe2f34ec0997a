package com.teldenor.common.biz.pojo.response.goods.query;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * One SKU of a good with its stock and the line-specific SKU extension S. specJoinId lists the
 * SKU's spec join ids, comma separated.
 */
@Data
public class GoodsSkuVO<S> implements Serializable {

    private Long skuId;
    private Long goodId;
    private String skuName;
    private String image;
    private Integer status;
    /**
     * For example, "3,7" is a SKU built from joins 3 and 7; each such id is what GoodsSpecVO.id
     * holds.
     */
    private String specJoinId;
    private BigDecimal price;
    private BigDecimal originalPrice;
    private BigDecimal costPrice;
    private BigDecimal groupPrice;
    private BigDecimal totalCommission;
    private Integer buyMaxNumber;
    private Integer restrictQty;

    private Integer currentQty;
    private Integer usableQty;
    private Integer totalQty;

    private S extend;
}
