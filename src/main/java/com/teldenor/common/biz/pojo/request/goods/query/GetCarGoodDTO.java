package com.teldenor.common.biz.pojo.request.goods.query;

import java.util.List;

import lombok.Data;

/**
 * Cart query: the goods to look up and the lookup mode.
 */
@Data
public class GetCarGoodDTO {

    private List<GoodIdDTO> goods;
    private Integer mode;
}
