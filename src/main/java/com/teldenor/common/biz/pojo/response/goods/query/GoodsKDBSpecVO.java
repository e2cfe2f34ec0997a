package com.teldenor.common.biz.pojo.response.goods.query;

import java.io.Serializable;

import lombok.Data;

/**
 * One spec value of a subject-platform good: its id, text and image.
 */
@Data
public class GoodsKDBSpecVO implements Serializable {

    private String subId;
    private String subName;
    private String icon;
}
