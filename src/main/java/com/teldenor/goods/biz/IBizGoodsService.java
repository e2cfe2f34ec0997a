/*
 * Defines an extension point for goods data, typed by stock info S and detail D. Implementations
 * fill in goods detail, SKU lists, per-SKU detail and a stock map keyed by Long built from SKU
 * store requests. Only the listing conversion and the cart check come with default bodies.
 */
package com.teldenor.goods.biz;

import com.google.common.collect.Lists;
import com.teldenor.common.biz.pojo.request.goods.query.GetCarGoodDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GoodsUpByPageDTO;
import com.teldenor.common.biz.pojo.request.goods.save.SkuStoreDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsDetailVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsSkuVO;
import com.teldenor.common.biz.pojo.response.goods.query.ViewGoodsUpVO;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.goods.persistence.po.standard.ViewGoodsUp;

import java.util.List;
import java.util.Map;

/**
 * 商品扩展上下架
 * S:商品库存信息
 * D:商品详情
 */
public interface IBizGoodsService<S, D> {

    /**商品数据*/
    default List<ViewGoodsUpVO> queryGoodsExtend(GoodsUpByPageDTO dto,
                                                 List<ViewGoodsUp> viewGoodList) {
        List<ViewGoodsUpVO> list = Lists.newArrayList();
        ViewGoodsUpVO vo = null;
        // Builds one VO per row in input order, so an empty input gives an empty list.
        for(ViewGoodsUp good : viewGoodList){
            vo = new ViewGoodsUpVO();
            BeanCopyUtils.copyProperties(good, vo);
            // Negative usable quantity is shown as zero, e.g. -3 becomes 0.
            if(vo.getUsableQty() < 0) vo.setUsableQty(0);
            list.add(vo);
        }
        return list;
    }

    /**商品信息*/
    void goodExtend(GoodsDetailVO<D, S> goodsDetail);

    /**商品规格数据*/
    void skuExtend(List<GoodsSkuVO<S>> skus, Long goodId, Long skuId);

    /**商品规格详情*/
    D detailExtend(Long goodId, Long skuId);

    /**商品校验*/
    default boolean goodCheckExtend(GetCarGoodDTO dto, Long goodId) {
        // By default every cart goods request passes.
        return true;
    }

    /**
     * 对扩展字段补充信息 如果需要差filed的 需要自己实现该方法，补充好扩展字段的信息
     * */
    Map<Long, S> batchGoodExtend(List<SkuStoreDTO> skuStores);
}
