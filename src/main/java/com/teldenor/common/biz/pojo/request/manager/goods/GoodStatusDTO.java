package com.teldenor.common.biz.pojo.request.manager.goods;

import java.util.List;

import lombok.Data;

/**
 * Request to set the status of a goods or one of its SKUs, with the show window (epoch
 * milliseconds).
 */
@Data
public class GoodStatusDTO {

    private String goodId;
    private String skuId;
    private Integer status;
    /**
     * These are epoch milliseconds, while GoodsVO keeps show times as yyyyMMddHHmmss numbers.
     */
    private List<Long> goodsShowTimes;
}
