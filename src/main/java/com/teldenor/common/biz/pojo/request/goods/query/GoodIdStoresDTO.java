package com.teldenor.common.biz.pojo.request.goods.query;

import java.util.List;

import lombok.Data;

/**
 * A group goods and the stores whose copies are refreshed from it.
 */
@Data
public class GoodIdStoresDTO {

    private Long goodId;
    private List<String> stores;
}
