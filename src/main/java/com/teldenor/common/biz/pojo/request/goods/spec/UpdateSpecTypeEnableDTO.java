package com.teldenor.common.biz.pojo.request.goods.spec;

import lombok.Data;

/**
 * Request to enable or disable a spec type.
 */
@Data
public class UpdateSpecTypeEnableDTO {

    private Long id;
    private Integer isEnable;
}
