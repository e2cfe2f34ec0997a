package com.teldenor.common.biz.pojo.response.goods.query.platform;

import java.io.Serializable;

import lombok.Data;

/**
 * One good in the list served to the platform: id, name and picture.
 */
@Data
public class PlatformGoodVO implements Serializable {

    /**
     * Boxed id, so an unset good reads as null rather than 0.
     */
    private Long goodId;
    private String goodsName;
    private String goodsPic;
}
