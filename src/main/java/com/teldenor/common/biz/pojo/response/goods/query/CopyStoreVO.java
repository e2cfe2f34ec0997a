package com.teldenor.common.biz.pojo.response.goods.query;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * The stores a group good can be copied to, with the group good's last sync time.
 */
@Data
public class CopyStoreVO implements Serializable {

    private String syncTimeStr;
    private List<GoodCopyStoreVO> copyStoreInfos;
}
