package com.teldenor.common.biz.pojo.request.goods.query;

import lombok.Data;

/**
 * Request to save the rich-text detail (HTML) of a goods.
 */
@Data
public class GoodDetailOssDTO {

    private Long goodId;
    private String goodsDetailOss;
}
