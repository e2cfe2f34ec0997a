package com.teldenor.common.biz.pojo.response.goods.spec;

import java.io.Serializable;

import lombok.Data;

/**
 * One spec of a SKU: the spec type, the spec value and the join between them.
 */
@Data
public class GoodSpecExtendVO implements Serializable {

    private Long specTypeId;
    private String name;
    /**
     * Three ids: the spec type, the value, and the join that ties the pair to the SKU.
     */
    private Long specJoinId;
    private Long specValueId;
    private String value;
    private String image;
}
