package com.teldenor.common.biz.pojo.request.goods.query;

import com.teldenor.common.biz.pojo.response.goods.spec.GoodSpecExtendVO;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * One saved SKU in the reply of the SKU editor, copied from the goods view of the SKU.
 */
@Data
public class SkuVO {

    /**
     * Every field has a same-named, same-typed field in GoodsVO, so a property copy from the view
     * fills them all.
     */
    private Long goodId;
    private Long skuId;
    private String title;
    private String skuName;
    private String image;
    private BigDecimal price;
    private BigDecimal originalPrice;
    private BigDecimal costPrice;
    private BigDecimal groupPrice;
    private BigDecimal totalCommission;
    private Integer buyMaxNumber;
    private Integer restrictQty;
    private Integer status;
    private List<GoodSpecExtendVO> specExtendVOS;
}
