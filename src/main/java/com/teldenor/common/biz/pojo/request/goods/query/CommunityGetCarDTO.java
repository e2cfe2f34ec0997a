package com.teldenor.common.biz.pojo.request.goods.query;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Cart query of community goods: the common cart query plus the buyer's province, city and
 * village area codes.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CommunityGetCarDTO extends GetCarGoodDTO {

    /**
     * With callSuper, equals and hashCode also compare the inherited goods list and mode.
     */
    private String province;
    private String city;
    private String village;
}
