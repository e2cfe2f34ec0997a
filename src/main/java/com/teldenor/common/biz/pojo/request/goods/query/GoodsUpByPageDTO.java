package com.teldenor.common.biz.pojo.request.goods.query;

import lombok.Data;

/**
 * Paged query of the goods on sale: page, product line (group), goods type, name filter, store
 * and display category.
 */
@Data
public class GoodsUpByPageDTO {

    private Integer currentPage;
    private Integer pageSize;
    private Integer type;
    /**
     * This is the product line; other requests name it goodGroup.
     */
    private Integer group;
    private String goodName;
    private Long storeId;
    private Long categoryShowId;
}
