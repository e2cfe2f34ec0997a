package com.teldenor.common.biz.pojo.response.goods.query;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * One spec name of a good with its values; cached per good.
 */
@Data
public class GoodsSpecGroupVO implements Serializable {

    private String name;
    private List<GoodsSpecVO> skuList;
}
