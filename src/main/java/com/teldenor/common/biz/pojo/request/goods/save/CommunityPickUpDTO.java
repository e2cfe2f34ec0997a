package com.teldenor.common.biz.pojo.request.goods.save;

import lombok.Data;

/**
 * Request to set the pick-up rule of a goods: a PickUpTypeEnum code and its value; copied onto
 * the pick-up entity.
 */
@Data
public class CommunityPickUpDTO {

    private String goodId;
    private Integer type;
    /**
     * Text whose meaning depends on the PickUpTypeEnum code in type.
     */
    private String value;
    private String userId;
}
