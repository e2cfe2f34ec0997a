package com.teldenor.common.biz.pojo.response.goods.query;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * A good recommended on another good's page; cached per good. The quantities are primitive so a
 * missing platform value reads as 0.
 */
@Data
public class GoodsRecommendVO implements Serializable {

    private Long goodId;
    private Long storeId;
    private Integer goodGroup;
    private Integer type;
    private String title;
    private String shortTitle;
    private String mainRectangleImage;
    private String mainSquareImage;
    private BigDecimal price;
    private BigDecimal originalPrice;
    private BigDecimal groupPrice;
    private long totalQty;
    private long usableQty;
    private Integer salesCount;
    /**
     * Long here, while salesCount is Integer.
     */
    private Long showSaleCount;
}
