package com.teldenor.common.biz.pojo.request.goods.spec;

import lombok.Data;

/**
 * Request to add or edit a spec type; copied onto the spec type entity.
 */
@Data
public class SaveSpecTypeDTO {

    private Long id;
    private String name;
    /**
     * Named needImage here but needImg in GoodSpecExtendDTO, so a same-name copy does not carry it
     * over.
     */
    private Integer needImage;
    private Long goodId;
    private Long categoryId;
    private Integer goodGroup;
    private String userId;
    private String userName;
}
