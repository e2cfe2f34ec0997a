package com.teldenor.common.biz.pojo.response.goods.query;

import java.io.Serializable;

import lombok.Data;

/**
 * One spec value of a good: the spec join id and the value text.
 */
@Data
public class GoodsSpecVO implements Serializable {

    private Long id;
    private String value;
}
