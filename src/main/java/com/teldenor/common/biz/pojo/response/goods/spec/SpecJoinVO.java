package com.teldenor.common.biz.pojo.response.goods.spec;

import java.io.Serializable;

import lombok.Data;

/**
 * A spec join of a good (spec type with one of its values), copied from the join entity.
 */
@Data
public class SpecJoinVO implements Serializable {

    private Long id;
    private Long goodSpecId;
    private String goodSpecName;
    private Long goodSpecValueId;
    private String goodSpecValue;
    private String image;
}
