package com.teldenor.common.biz.pojo.response.goods.query.community;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * The commission setting of a good or SKU as saved. commissionType is the leader commission type;
 * the *Str fields echo the values as entered. Cached per "goodId_skuId".
 */
@Data
public class CommunityCommissionVO implements Serializable {

    private Long goodId;
    private Long skuId;

    private Integer commissionType;
    private Integer recommendType;
    private Integer operatorType;
    private Integer storeCmmType;
    private Integer vipType;
    private Integer parentType;

    /**
     * Each amount is a fixed sum when its type is MONEY, otherwise a fraction of the price
     * (entered 10 is held as 0.1000).
     */
    private BigDecimal justCommission;
    private BigDecimal recommendCommission;
    private BigDecimal operatorCommission;
    private BigDecimal storeCommission;
    private BigDecimal vipCommission;
    private BigDecimal parentCommission;

    /**
     * Text as entered, e.g. "10" while justCommission holds 0.1000, so the form can show it again
     * unchanged.
     */
    private String justCommissionStr;
    private String recommendCommissionStr;
    private String operatorCommissionStr;
}
