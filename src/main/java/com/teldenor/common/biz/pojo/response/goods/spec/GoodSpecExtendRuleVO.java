package com.teldenor.common.biz.pojo.response.goods.spec;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * One spec type saved by the SKU editor, with its values.
 */
@Data
public class GoodSpecExtendRuleVO implements Serializable {

    private Long specTypeId;
    private String ruleName;
    private Integer needImg;
    /**
     * The values that belong to specTypeId.
     */
    private List<GoodSpecValueVO> items;
}
