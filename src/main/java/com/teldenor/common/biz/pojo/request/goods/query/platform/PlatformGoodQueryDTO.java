package com.teldenor.common.biz.pojo.request.goods.query.platform;

import lombok.Data;

/**
 * Paged query of platform goods by ids (comma list), product line and name.
 */
@Data
public class PlatformGoodQueryDTO {

    private Integer currentPage;
    private Integer pageSize;
    /**
     * For example, "101,102" asks for two goods.
     */
    private String goodIds;
    private Integer goodGroup;
    private String goodsName;
}
