package com.teldenor.common.biz.pojo.response.goods.showCategory;

import java.io.Serializable;

import lombok.Data;

/**
 * A display category: its name and images, and the goods category ids it shows (comma separated).
 */
@Data
public class ShowCategoryDetailVO implements Serializable {

    private Long categoryShowId;
    /**
     * Category ids joined by commas, e.g. "12,15,30"; split this before matching against goods.
     */
    private String categoryList;
    private Integer goodGroup;
    private Long storeId;
    private String name;
    private String icon;
    private String bigImage;
    private String remark;
    private Integer sort;
    private Integer isEnable;
    private Integer type;
}
