/*
 * Factory whose create returns a new, empty CommunitySkuExtendVO on every call.
 */
package com.teldenor.goods.biz.community;

import com.teldenor.common.biz.pojo.response.goods.query.community.CommunitySkuExtendVO;
import com.teldenor.goods.biz.ICreator;

public class CommunityStockExtendCreator implements ICreator<CommunitySkuExtendVO> {
    @Override
    public CommunitySkuExtendVO create() {
        return new CommunitySkuExtendVO();
    }
}
