package com.teldenor.common.biz.pojo.request;

import lombok.Data;

/**
 * A selected id with its parent id (an area or member level of a sales rule); parentId 0 marks a
 * province.
 */
@Data
public class IdLabelDTO {

    private Integer id;
    /**
     * Boxed, so a missing parent reads as null, which is distinct from the 0 that marks a
     * province.
     */
    private Integer parentId;
}
