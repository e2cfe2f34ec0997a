package com.teldenor.common.biz.pojo.request.goods.query;

import lombok.Data;

/**
 * Query for the flash-sale goods of a store.
 */
@Data
public class CommunityBySpikeDTO {

    private Long storeId;
}
