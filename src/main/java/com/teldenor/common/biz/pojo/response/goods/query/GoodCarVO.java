/*
 * Carries the data of one cart line as a serializable Lombok bean. The type parameter S lets each
 * product line attach its own SKU fields through extend.
 */
package com.teldenor.common.biz.pojo.response.goods.query;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * One cart line's good or SKU with its prices, stock, commissions and the line-specific SKU
 * extension S. pickUpTime is epoch ms.
 */
@Data
public class GoodCarVO<S> implements Serializable {

    private Long goodId;
    private Long skuId;
    private Long storeId;
    private Long supplierId;
    private Long relationGoodId;
    private Integer goodGroup;
    private Integer type;
    private Integer groupStock;
    private Integer needAddress;
    private String title;
    private String shortTitle;
    private String skuName;
    private String mainRectangleImage;
    private String mainSquareImage;
    private Integer buyMaxNumber;
    private Integer buyMinNumber;
    private Integer restrictQty;
    private Long pickUpTime;
    private String shopNotArea;

    /**
     * The stock counts are boxed Integers, so an unset count is null rather than 0 and must be
     * checked before unboxing.
     */
    private Integer usableQty;
    private Integer currentQty;
    private Integer totalQty;

    /**
     * Money is held as BigDecimal, so compare amounts with compareTo, because equals also compares
     * scale (2.0 and 2.00 are not equal).
     */
    private BigDecimal price;
    private BigDecimal originalPrice;
    private BigDecimal costPrice;
    private BigDecimal parentCostPrice;
    private BigDecimal extensionFee;

    private BigDecimal totalCommission;
    private BigDecimal commission;
    private BigDecimal operatorCommission;
    private BigDecimal storeCommission;
    private BigDecimal vipCommission;
    private BigDecimal parentCommission;

    /**
     * Java serialization of this object also needs the runtime value of S to be serializable, or
     * writing it fails.
     */
    private S extend;
}
