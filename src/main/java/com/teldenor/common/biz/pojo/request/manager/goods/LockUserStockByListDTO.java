/*
 * Bundles the per-SKU stock changes of one order so they travel as one request.
 */
package com.teldenor.common.biz.pojo.request.manager.goods;

import java.util.List;

import lombok.Data;

/**
 * Several stock changes of one order.
 */
@Data
public class LockUserStockByListDTO {

    private List<LockUserStockDTO> list;
    private String orderId;
    private Boolean isRemoveAdd = false;

    /**
     * Sets only the list and the order id, so isRemoveAdd keeps its false default.
     */
    public static LockUserStockByListDTO getInstance(List<LockUserStockDTO> list, String orderId) {
        LockUserStockByListDTO dto = new LockUserStockByListDTO();
        dto.setList(list);
        dto.setOrderId(orderId);
        return dto;
    }
}
