package com.teldenor.common.biz.pojo.request.goods.save;

import java.util.List;

import lombok.Data;

/**
 * Request to copy group goods to stores.
 */
@Data
public class GoodCopyDTO {

    private List<Long> goodIds;
    private List<GoodIDCopyStoreDTO> copyStoreInfos;
    private String userName;
}
