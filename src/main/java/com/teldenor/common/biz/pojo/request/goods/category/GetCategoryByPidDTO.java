package com.teldenor.common.biz.pojo.request.goods.category;

import lombok.Data;

/**
 * Query for the child categories of a parent category.
 */
@Data
public class GetCategoryByPidDTO {

    private Long pid;
}
