/*
 * A mutable Lombok bean for one SKU row. @Data generates the accessors, equals, hashCode and
 * toString, and no field has a default, so any value left unset stays null.
 */
package com.teldenor.common.biz.pojo.request.goods.spec;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * One SKU of the SKU editor: its specs, prices, limits and stock.
 */
@Data
public class GoodSkuDTO {

    private Long goodId;
    private Long skuId;
    private Integer status;
    /**
     * Entries compare by spec type id, then by value, with nulls first, so a sorted set merges
     * entries that share the same type/value pair.
     */
    private List<GoodSpecExtendDTO> specExtends;
    private String specValNames;
    private String image;
    private BigDecimal price;
    private BigDecimal originalPrice;
    private BigDecimal costPrice;
    private BigDecimal groupPrice;
    private BigDecimal totalCommission;
    private Integer buyMaxNumber;
    private Integer restrictQty;
    private Integer totalQty;
    private Integer goodGroup;
    private Long storeId;
    private String userId;
    private String userName;
}
