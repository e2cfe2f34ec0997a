package com.teldenor.common.biz.pojo.response.goods.query.community;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * The community extension of a SKU or cart line: the commission rule (each type with its amount
 * or rate).
 */
@Data
public class CommunitySkuExtendVO implements Serializable {

    /**
     * Each type says whether the amount after it is a fixed sum (MONEY) or a fraction-of-price
     * rate.
     */
    private Integer type;
    private BigDecimal justCommission;
    private Integer recommendType;
    private BigDecimal recommendCommission;
    private Integer operatorType;
    private BigDecimal operatorCommission;
    private Integer storeCmmType;
    private BigDecimal storeCommission;
    private Integer vipType;
    private BigDecimal vipCommission;
    private Integer parentType;
    private BigDecimal parentCommission;
}
