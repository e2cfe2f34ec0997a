package com.teldenor.common.biz.pojo.request.manager.goods;

import com.teldenor.common.biz.enumerate.goods.GoodStockOperateEnum;

import lombok.Data;

/**
 * One stock change of a goods SKU: the operation, the quantity, the order and who made it.
 */
@Data
public class LockUserStockDTO {

    private Long goodId;
    private Long skuId;
    private Integer num;
    private String orderId;
    private GoodStockOperateEnum stockOperate;
    /**
     * Starts false and is set apart from the same flag on LockUserStockByListDTO.
     */
    private Boolean isRemoveAdd = false;
    private String storeId;
    private String userId;
    private String userName;
}
