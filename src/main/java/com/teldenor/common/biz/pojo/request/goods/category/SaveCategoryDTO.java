package com.teldenor.common.biz.pojo.request.goods.category;

import lombok.Data;

/**
 * Request to add (type 1) or edit (type 2) a goods category; its fields are copied onto the
 * category entity.
 */
@Data
public class SaveCategoryDTO {

    private Long categoryId;
    private Long pid;
    private Integer type;
    private Integer goodGroup;
    /**
     * storeId and userId are strings here, unlike the numeric categoryId and pid.
     */
    private String storeId;
    private String userId;
    private String name;
    private String icon;
    private String bigImage;
    private Integer isEnable;
    private String remark;
    private Integer sort;
}
