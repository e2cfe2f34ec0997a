package com.teldenor.common.biz.pojo.response.goods.query.community;

import java.io.Serializable;

import lombok.Data;

/**
 * The pick-up rule of a good as saved: its type (with description) and value (a day count or an
 * epoch-ms date).
 */
@Data
public class CommunityPickUpVO implements Serializable {

    private Long goodId;
    private Integer type;
    private String pickUpTypeDesc;
    /**
     * Kept as text because it holds either a day count or an epoch-ms date, depending on type.
     */
    private String value;
}
