package com.teldenor.common.biz.pojo.request.manager.sys.param;

import java.io.Serializable;

import lombok.Data;

/**
 * Query of a system parameter of a store by key; sent through SysParameterFeignClient.
 */
@Data
public class SysParameterQueryDTO implements Serializable {

    /**
     * A fixed value keeps serialized instances readable after fields are added.
     */
    private static final long serialVersionUID = 1L;

    private Long storeId;
    private String paramKey;
}
