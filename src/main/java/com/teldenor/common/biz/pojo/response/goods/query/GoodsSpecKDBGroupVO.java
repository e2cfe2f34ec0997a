package com.teldenor.common.biz.pojo.response.goods.query;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * One spec type of a subject-platform good (id and name) with its values.
 */
@Data
public class GoodsSpecKDBGroupVO implements Serializable {

    private String id;
    private String name;
    private List<GoodsKDBSpecVO> children;
}
