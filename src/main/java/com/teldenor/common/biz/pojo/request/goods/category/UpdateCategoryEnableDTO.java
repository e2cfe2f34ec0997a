package com.teldenor.common.biz.pojo.request.goods.category;

import lombok.Data;

/**
 * Request to enable or disable a category.
 */
@Data
public class UpdateCategoryEnableDTO {

    private Long categoryId;
    private Integer isEnable;
}
