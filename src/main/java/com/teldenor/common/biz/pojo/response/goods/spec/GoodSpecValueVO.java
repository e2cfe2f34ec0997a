package com.teldenor.common.biz.pojo.response.goods.spec;

import java.io.Serializable;

import lombok.Data;

/**
 * One spec value: its id, text, image and search keyword.
 */
@Data
public class GoodSpecValueVO implements Serializable {

    private Long specValueId;
    private String value;
    private String image;
    private String keyWord;
}
