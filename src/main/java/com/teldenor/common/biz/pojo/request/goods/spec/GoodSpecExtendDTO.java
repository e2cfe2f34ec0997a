package com.teldenor.common.biz.pojo.request.goods.spec;

import java.util.Comparator;

import lombok.Data;

/**
 * One spec of a SKU: the spec type, its value and the join between them. Ordered by spec type id,
 * then value, so a sorted set holds each type/value pair once.
 */
@Data
public class GoodSpecExtendDTO implements Comparable<GoodSpecExtendDTO> {

    private Long specTypeId;
    private String name;
    private Integer needImg;
    private Long specValueId;
    private String value;
    private String keyWord;
    private String image;
    private Integer sort;
    private Long specJoinId;

    /**
     * Nulls sort first at both levels; no other field takes part in the order.
     */
    private static final Comparator<GoodSpecExtendDTO> ORDER = Comparator
            .comparing(GoodSpecExtendDTO::getSpecTypeId, Comparator.nullsFirst(Comparator.<Long>naturalOrder()))
            .thenComparing(GoodSpecExtendDTO::getValue, Comparator.nullsFirst(Comparator.<String>naturalOrder()));

    /**
     * Returns 0 whenever type id and value match, even if join id or image differ, so a TreeSet
     * keeps only the first added while equals still tells them apart.
     */
    @Override
    public int compareTo(GoodSpecExtendDTO o) {
        return ORDER.compare(this, o);
    }
}
