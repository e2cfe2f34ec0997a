package com.teldenor.common.biz.pojo.request.goods.save;

import lombok.Data;

/**
 * Request to set the commissions of a goods or SKU: each amount as text (money or percent) with
 * its GoodCommissionType code.
 */
@Data
public class CommunityCommissionDTO {

    private String storeId;
    private String userId;
    private String goodId;
    private String skuId;
    /**
     * Each Integer type field is the GoodCommissionType code of the text amount that follows it;
     * type goes with justCommissionStr.
     */
    private Integer type;
    private String justCommissionStr;
    private Integer recommendType;
    private String recommendCommissionStr;
    private Integer operatorType;
    private String operatorCommissionStr;
    private Integer storeCmmType;
    private String storeCommissionStr;
    private Integer vipType;
    private String vipCommissionStr;
    private Integer parentType;
    private String parentCommissionStr;
}
