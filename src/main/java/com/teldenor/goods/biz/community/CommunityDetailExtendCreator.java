/*
 * Creator given to Factory that returns a new CommunityDetailExtendVO on each create call, as
 * detailExtend uses it.
 */
package com.teldenor.goods.biz.community;

import com.teldenor.common.biz.pojo.response.goods.query.community.CommunityDetailExtendVO;
import com.teldenor.goods.biz.ICreator;

public class CommunityDetailExtendCreator implements ICreator<CommunityDetailExtendVO> {
    @Override
    public CommunityDetailExtendVO create() {
        return new CommunityDetailExtendVO() ;
    }
}
