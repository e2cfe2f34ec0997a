package com.teldenor.common.biz.pojo.response.goods.query;

import java.io.Serializable;
import java.util.Comparator;

import lombok.Data;

/**
 * A goods tag shown on a good; tag lists are sorted by sort ascending, tags without a sort last.
 */
@Data
public class GoodTagVO implements Serializable, Comparable<GoodTagVO> {

    private Long id;
    private String name;
    private String icon;
    private String describe;
    private Integer isEnable;
    private Integer sort;

    @Override
    public int compareTo(GoodTagVO o) {
        // Equal sorts compare as 0, and List.sort is stable, so such tags keep their incoming
        // order.
        return Comparator.nullsLast(Comparator.<Integer>naturalOrder()).compare(sort, o.getSort());
    }
}
