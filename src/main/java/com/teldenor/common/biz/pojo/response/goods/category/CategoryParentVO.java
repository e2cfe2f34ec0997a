package com.teldenor.common.biz.pojo.response.goods.category;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A top-level goods category with its child categories, as in the cached category tree.
 */
@Data
public class CategoryParentVO implements Serializable {

    private Long categoryId;
    private Long pid;
    private String name;
    private String icon;
    private String bigImage;
    private String remark;
    private Integer goodGroup;
    private Integer isEnable;
    private Integer sort;
    /**
     * Same fields as CategoryDetailVO plus children; the children carry no list, so the tree is
     * two levels deep.
     */
    private List<CategoryDetailVO> children;
}
