package com.teldenor.common.biz.pojo.response.goods.category;

import java.io.Serializable;

import lombok.Data;

/**
 * One goods category, copied from the category entity; cached by id and by parent id.
 */
@Data
public class CategoryDetailVO implements Serializable {

    private Long categoryId;
    private Long pid;
    private String name;
    private String icon;
    private String bigImage;
    private String remark;
    private Integer goodGroup;
    private Integer isEnable;
    private Integer sort;
}
