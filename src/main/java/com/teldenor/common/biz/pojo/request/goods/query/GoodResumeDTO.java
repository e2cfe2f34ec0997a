package com.teldenor.common.biz.pojo.request.goods.query;

import lombok.Data;

/**
 * Request to put a goods on sale again with new sale and show windows (epoch milliseconds) and a
 * status.
 */
@Data
public class GoodResumeDTO {

    private Long goodId;
    /**
     * These are epoch milliseconds, while GoodsVO keeps the same windows as yyyyMMddHHmmss
     * numbers.
     */
    private Long goodsSalesBeginTime;
    private Long goodsSalesEndTime;
    private Long goodsShowBeginTime;
    private Long goodsShowEndTime;
    private Integer status;
}
