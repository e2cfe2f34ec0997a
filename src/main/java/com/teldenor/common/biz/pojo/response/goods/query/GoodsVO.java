package com.teldenor.common.biz.pojo.response.goods.query;

import com.teldenor.common.biz.pojo.response.goods.spec.GoodSpecExtendVO;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * The base data of a good (cached by good id), also used for one SKU of it: the good or SKU
 * columns, plus the stock, media, tag and time lists the editor returns. Sale and show times are
 * yyyyMMddHHmmss numbers; goodsSalesTimes/goodsShowTimes hold them as epoch ms.
 */
@Data
public class GoodsVO implements Serializable {

    private Long goodId;
    private Long skuId;
    private String goodCode;
    private String goodsCategoryId;
    private String goodsCategoryParentId;
    private Integer goodGroup;
    private Integer type;
    private Integer status;
    private Long storeId;
    private Long relationGoodId;
    private Integer groupStock;
    private Long supplierId;
    private String supplierName;
    private Integer isSkued;
    private String title;
    private String shortTitle;
    private String mainRectangleImage;
    private String mainSquareImage;
    private String goodsDetailOss;
    private String goodsTag;
    private BigDecimal price;
    private BigDecimal originalPrice;
    private BigDecimal costPrice;
    private BigDecimal groupPrice;
    private BigDecimal totalCommission;
    /**
     * These four are 14-digit yyyyMMddHHmmss numbers, too wide for an int; goodsSalesTimes and
     * goodsShowTimes below carry them as epoch milliseconds.
     */
    private Long goodsSalesBeginTime;
    private Long goodsSalesEndTime;
    private Long goodsShowBeginTime;
    private Long goodsShowEndTime;
    private Integer salesCount;
    private Integer needAddress;
    private Integer buyMaxNumber;
    private Integer buyMinNumber;
    private Integer restrictQty;

    private String skuName;
    private String image;
    private List<GoodSpecExtendVO> specExtendVOS;

    /**
     * qty, orderQty and usableQty are boxed, so null means unset, while copyByGroup is primitive
     * and reads 0 until set.
     */
    private Integer qty;
    private Integer orderQty;
    private Integer usableQty;
    /** 1 when the good was copied from a group good, else 0. */
    private int copyByGroup;

    private List<Integer> afterSaleType;
    private List<String> videos;
    private List<String> detailImages;
    private List<GoodTagVO> tagShowVOList;
    /**
     * These are the epoch millisecond lists that GoodsSaveDTO also sends.
     */
    private List<Long> goodsSalesTimes;
    private List<Long> goodsShowTimes;
}
