/*
 * Updates a good's sales or access counter off the caller's thread. Only a sales update also
 * clears the good's base cache.
 */
package com.teldenor.goods.biz;

import com.teldenor.common.biz.pojo.request.goods.save.GoodUpdateDTO;
import com.teldenor.goods.persistence.dao.standard.GoodsDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GoodsAsyncService {

    @Autowired
    private GoodsDao goodsDao;
    @Autowired
    private GoodBaseService goodBaseService;

    /**
     * 异步更新销售数量或访问数量
     * @param dto
     */
    @Async
    @Transactional
    public void updateSalesCount(GoodUpdateDTO dto) {
        // Because of @Async the caller returns before this runs, so it never sees the update or
        // any exception from it.
        switch (dto.getGoodUpdateEnum()) {
            case SALES:
                goodsDao.updateSalesCount(dto.getId(), dto.getCount());
                // Evicted after the count update so the next base read reloads the new sales
                // count; access counts leave the cache as is.
                goodBaseService.removeBaseCache(dto.getId());
                break;
            case ACCESS:
                goodsDao.updateAccessCount(dto.getId());
                break;
            // Any other update kind is ignored without error.
            default:
                break;
        }
    }

}
