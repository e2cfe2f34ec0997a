package com.teldenor.common.biz.pojo.request.manager.goods;

import lombok.Data;

/**
 * Request to add (any type but 2) or edit (type 2) a goods tag; copied onto the tag entity.
 */
@Data
public class SaveTagDTO {

    private Long id;
    /**
     * Only 2 edits; any other value adds.
     */
    private Integer type;
    private String name;
    private String icon;
    private String describe;
    private Integer isEnable;
    private Integer sort;
}
