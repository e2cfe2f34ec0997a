package com.teldenor.common.biz.pojo.request.manager.goods;

import java.util.List;

import lombok.Data;

/**
 * Request to set the status of several goods at once.
 */
@Data
public class GoodBatchStatusDTO {

    private List<Long> goodIds;
    private Integer status;
}
