package com.teldenor.common.biz.pojo.request.goods.spec;

import lombok.Data;

/**
 * Request to add or edit the join of a spec type and value of a goods; copied onto the join
 * entity. addMode forces a new join.
 */
@Data
public class SaveSpecJoinDTO {

    private Long id;
    private String code;
    private Long goodId;
    private String goodCode;
    private Integer goodGroup;
    private Long goodSpecId;
    private String goodSpecName;
    private Long goodSpecValueId;
    private String goodSpecValue;
    private String image;
    private Long storeId;
    private String userId;
    private String userName;
    /**
     * Starts false, so a client that omits it does not force a new join.
     */
    private Boolean addMode = false;
}
