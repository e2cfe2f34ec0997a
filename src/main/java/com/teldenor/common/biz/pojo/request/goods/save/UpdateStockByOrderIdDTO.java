package com.teldenor.common.biz.pojo.request.goods.save;

import lombok.Data;

/**
 * Request to replace the trade number (seq) of stock lock records by the order id.
 */
@Data
public class UpdateStockByOrderIdDTO {

    private String orderId;
    private String seq;
}
