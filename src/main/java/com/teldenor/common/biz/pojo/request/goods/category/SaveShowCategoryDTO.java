package com.teldenor.common.biz.pojo.request.goods.category;

import lombok.Data;

/**
 * Request to add or edit a display category; categoryIdStr is a comma list of category ids and
 * the other fields are copied onto the entity.
 */
@Data
public class SaveShowCategoryDTO {

    private Long categoryShowId;
    private String name;
    private String icon;
    private String bigImage;
    private String remark;
    private Integer sort;
    private String storeId;
    /**
     * For example, "12,15,20" links the display category to three categories.
     */
    private String categoryIdStr;
    private Integer goodGroup;
    private Integer isEnable;
    private String userId;
}
