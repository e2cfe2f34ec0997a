package com.teldenor.common.biz.pojo.response.goods.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * The detail of a good for the shop pages, from the local tables or the product platform.
 * D is the line-specific detail extension, S the SKU extension. Times are yyyyMMddHHmmss numbers.
 */
@Data
public class GoodsDetailVO<D, S> implements Serializable {

    private Long goodId;
    private Long storeId;
    private Integer goodGroup;
    private Integer type;
    private Integer status;
    private Integer isSkued;
    private String title;
    private String shortTitle;
    private String mainRectangleImage;
    private String mainSquareImage;
    private String goodsDetailOss;
    private Integer needAddress;
    private Integer buyMaxNumber;
    private Integer buyMinNumber;
    private Integer restrictQty;

    private BigDecimal price;
    private BigDecimal originalPrice;
    private BigDecimal costPrice;
    private BigDecimal groupPrice;

    private BigDecimal commission;
    private BigDecimal recommendCommission;
    private BigDecimal operatorCommission;
    private BigDecimal storeCommission;
    private BigDecimal vipCommission;
    private BigDecimal parentCommission;

    /**
     * Primitive, so a missing stock reads as 0, unlike the boxed quantities of GoodsSkuVO.
     */
    private int currentQty;
    private int usableQty;
    private int totalQty;
    private Integer salesCount;
    private Integer showSaleCount;
    private Integer issoldout;

    /**
     * yyyyMMddHHmmss numbers have 14 digits, too wide for an int, so they are Long; GoodResumeDTO
     * sends these windows as epoch milliseconds.
     */
    private Long goodsSalesBeginTime;
    private Long goodsSalesEndTime;
    private Long goodsShowBeginTime;
    private Long goodsShowEndTime;

    /** Area codes the good is not delivered to, comma separated. */
    private String shopNotArea;
    private String excludedAreaDesc;
    private List<Integer> afterSaleType;

    private List<String> detailImages;
    private List<String> videos;
    private List<GoodTagVO> tagShowVOList;

    private D extend;
    /** Spec groups: GoodsSpecGroupVO for local goods, GoodsSpecKDBGroupVO for platform ones. */
    private List<?> skuGroupList;
    private List<GoodsSkuVO<S>> skuList;
}
