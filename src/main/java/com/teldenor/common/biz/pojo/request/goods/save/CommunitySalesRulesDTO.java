package com.teldenor.common.biz.pojo.request.goods.save;

import com.teldenor.common.biz.pojo.request.IdLabelDTO;

import java.util.List;

import lombok.Data;

/**
 * Request to set the sales rules of a goods: allowed cities, member levels, excluded areas and
 * whether the lists are white lists.
 */
@Data
public class CommunitySalesRulesDTO {

    private String goodId;
    private List<IdLabelDTO> cityValues;
    private List<IdLabelDTO> memberValue;
    /**
     * Entries with parentId 0 are provinces, as in the other lists.
     */
    private List<IdLabelDTO> excludedAreas;
    private Integer isWhite;
    private String userId;
}
