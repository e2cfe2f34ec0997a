package com.teldenor.common.biz.pojo.request.goods.spec;

import java.util.List;

import lombok.Data;

/**
 * Request of the old (deprecated) SKU save: the SKUs of a goods, each with its specs, prices as
 * text, commissions and stock.
 */
@Data
public class GoodSpecSaveDTO {

    private String goodId;
    private List<Spec> specs;

    /**
     * One SKU of the request.
     */
    @Data
    public static class Spec {

        private List<GoodSpecExtendDTO> specExtends;
        /**
         * Prices are text here, while GoodSkuDTO carries them as BigDecimal.
         */
        private String price;
        private String originalPrice;
        private String costPrice;
        /** GoodCommissionType code of the commissions below (the name is spelled so by the callers). */
        private Integer commssionType;
        private String justCommission;
        private String recommendCommission;
        private Integer totalQty;
    }
}
