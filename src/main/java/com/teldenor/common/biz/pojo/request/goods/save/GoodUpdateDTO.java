package com.teldenor.common.biz.pojo.request.goods.save;

import com.teldenor.common.biz.enumerate.goods.GoodUpdateEnum;

import lombok.Data;

/**
 * Request to add to a counter of a goods (sales or access, by goodUpdateEnum).
 */
@Data
public class GoodUpdateDTO {

    private GoodUpdateEnum goodUpdateEnum;
    private Long id;
    private Integer count;
}
