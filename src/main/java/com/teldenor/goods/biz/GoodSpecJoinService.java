/*
 * Returns a good's spec values grouped by spec name, cached remotely by good id for three hours.
 * On a miss it loads the join rows and buckets each value under its spec name. It then turns each
 * bucket into one group, and stores the result only when at least one group was built.
 */
package com.teldenor.goods.biz;

import com.alicp.jetcache.Cache;
import com.alicp.jetcache.anno.CachePenetrationProtect;
import com.alicp.jetcache.anno.CacheType;
import com.alicp.jetcache.anno.CreateCache;
import com.google.common.collect.Lists;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsSpecGroupVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsSpecVO;
import com.teldenor.goods.persistence.dao.standard.GoodsSpecJoinDao;
import com.teldenor.goods.persistence.po.standard.GGoodsSpecJoin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GoodSpecJoinService {

    @CreateCache(name = "goods:spec:", expire = 3 * 60 * 60, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, List<GoodsSpecGroupVO>> goodsSpecCache;

    @Autowired
    private GoodsSpecJoinDao goodsSpecJoinDao;

    /**
     * Description 获取商品属性列表接口
     */
    public List<GoodsSpecGroupVO> getGoodsSpecByGoodId(Long goodId) {

        List<GoodsSpecGroupVO> specGrouList = goodsSpecCache.get(goodId);
        // An empty cached list counts as a miss, like a missing entry.
        if (specGrouList == null || specGrouList.size() == 0) {

            List<GGoodsSpecJoin> joinList = goodsSpecJoinDao.getListByGoodId(goodId);
            if (joinList == null || joinList.size() == 0) {
                // A good with no join rows gets a fresh empty list, and nothing is cached for it.
                return Lists.newArrayList();
            }
            Map<String, List<GoodsSpecVO>> skuMap = new HashMap<>();

            GoodsSpecVO vo = null;

            // 按属性名分组，并组装成vo
            for (GGoodsSpecJoin join : joinList) {
                // A new list is made for each row but used only when the name is not yet in the
                // map; otherwise the existing bucket is reused, so values keep database order
                // within a group.
                List<GoodsSpecVO> list = Lists.newArrayList();

                // 看看集合里是否有
                if (skuMap.containsKey(join.getGoodSpecName())) {
                    list = skuMap.get(join.getGoodSpecName());
                }

                vo = new GoodsSpecVO();
                vo.setId(join.getId());
                vo.setValue(join.getGoodSpecValue());

                list.add(vo);
                skuMap.put(join.getGoodSpecName(), list);
            }

            specGrouList = Lists.newArrayList();
            GoodsSpecGroupVO skuGroupVO = null;

            // Group order follows HashMap iteration, not database order; e.g. rows Color/red,
            // Color/blue, Size/L give two groups, Color with two values and Size with one, in
            // either order.
            for (String key : skuMap.keySet()) {
                skuGroupVO = new GoodsSpecGroupVO();
                skuGroupVO.setName(key);
                skuGroupVO.setSkuList(skuMap.get(key));
                specGrouList.add(skuGroupVO);
            }

            if (specGrouList.size()>0) {
                goodsSpecCache.put(goodId, specGrouList);
            }
        }

        return specGrouList;
    }
}
