package com.teldenor.common.biz.pojo.request.goods.query;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Paged query of community goods: the common page query plus the buyer's province, city and
 * village area codes.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CommunityByPageDTO extends GoodsUpByPageDTO {

    /**
     * With callSuper, equals and hashCode also compare the inherited page and filter fields.
     */
    private String province;
    private String city;
    private String village;
}
