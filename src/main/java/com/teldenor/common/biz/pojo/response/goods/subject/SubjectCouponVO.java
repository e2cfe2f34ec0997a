package com.teldenor.common.biz.pojo.response.goods.subject;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * The coupon codes handed out for one order of a subject good.
 */
@Data
public class SubjectCouponVO implements Serializable {

    private String orderId;
    private Long goodId;
    private Long skuId;
    /**
     * One order can carry several codes, one per entry.
     */
    private List<String> coupon;
}
