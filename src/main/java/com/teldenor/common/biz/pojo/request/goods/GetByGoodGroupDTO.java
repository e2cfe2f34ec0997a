package com.teldenor.common.biz.pojo.request.goods;

import lombok.Data;

/**
 * Query for the display categories of one product line, optionally of one store.
 */
@Data
public class GetByGoodGroupDTO {

    private Integer goodGroup;
    /**
     * Boxed, so null when the query names no store.
     */
    private Long storeId;
}
