package com.teldenor.common.biz.pojo.response.goods.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * One good in the shop goods list, from the on-sale goods view or the product platform.
 * goodsTag holds the tag ids, comma separated. Times are yyyyMMddHHmmss numbers.
 */
@Data
public class ViewGoodsUpVO implements Serializable {

    private Long goodId;
    private Long skuId;
    private Long storeId;
    private Integer goodGroup;
    private Integer type;
    private String title;
    private String shortTitle;
    private String mainRectangleImage;
    private String mainSquareImage;
    private String goodsTag;
    private List<GoodTagVO> tagShowVOList;

    private BigDecimal price;
    private BigDecimal originalPrice;
    private BigDecimal costPrice;
    private BigDecimal groupPrice;
    private BigDecimal commission;
    private BigDecimal recommendCommission;
    private BigDecimal operatorCommission;

    /**
     * Primitive stock counts default to 0 when unset, and the sale check reads 0 as no stock.
     */
    private int currentQty;
    private int usableQty;
    private int totalQty;
    private Integer salesCount;
    private Integer issoldout;
    private List<Integer> afterSaleType;

    /**
     * Same yyyyMMddHHmmss numbers as DateUtils, so they compare directly with its current-time
     * value.
     */
    private Long goodsSalesBeginTime;
    private Long goodsSalesEndTime;
    private Long goodsShowBeginTime;
    private Long goodsShowEndTime;
}
