package com.teldenor.common.biz.pojo.request.manager.goods;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * Request to add (isAdd) or edit the base data of a goods; copied onto the goods entity and view.
 * Times are epoch milliseconds; storeId "0" marks a group goods.
 */
@Data
public class GoodsSaveDTO {

    private Boolean isAdd;
    private String goodId;
    /**
     * The group marker "0" is text here, unlike the Long storeId of GoodsVO.
     */
    private String storeId;
    private String supplierId;
    private String supplierName;
    private Integer group;
    private Integer goodGroup;
    private Integer type;
    private String userId;
    private String title;
    private String shortTitle;
    private String goodsCategoryId;
    private String goodsCategoryParentId;
    private String mainSquareImage;
    private List<String> detailImages;
    private List<String> videos;
    private List<String> tagShowVOList;
    private BigDecimal price;
    private BigDecimal originalPrice;
    private BigDecimal costPrice;
    private BigDecimal groupPrice;
    private BigDecimal totalCommission;
    private Integer qty;
    private Integer groupStock;
    private Integer needAddress;
    /**
     * Both lists are epoch milliseconds, while GoodsVO keeps its begin and end columns as
     * yyyyMMddHHmmss numbers.
     */
    private List<Long> goodsSalesTimes;
    private List<Long> goodsShowTimes;
    private List<Integer> afterSaleType;
}
