/*
 * Turns a comma-separated string of spec join ids into view objects for a SKU's spec combination.
 * getSpecExtendVOs flattens the output of getSpecJoinVOs. getSpecJoinVOs parses the ids and loads
 * each join, then passes the distinct value ids through getSpecValueVOs to attach each value's
 * image. Joins and values are read one id at a time from remote caches, with a DAO lookup on a
 * miss, and what the DAO returns is not written back to the cache here.
 */
package com.teldenor.goods.biz;

import com.alicp.jetcache.Cache;
import com.alicp.jetcache.anno.CachePenetrationProtect;
import com.alicp.jetcache.anno.CacheType;
import com.alicp.jetcache.anno.CreateCache;
import com.google.common.collect.Lists;
import com.teldenor.common.biz.pojo.response.goods.spec.GoodSpecExtendVO;
import com.teldenor.common.biz.pojo.response.goods.spec.GoodSpecValueVO;
import com.teldenor.common.biz.pojo.response.goods.spec.SpecJoinVO;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.goods.persistence.dao.standard.GoodsSpecJoinDao;
import com.teldenor.goods.persistence.dao.standard.GoodsSpecTypeDao;
import com.teldenor.goods.persistence.dao.standard.GoodsSpecValueDao;
import com.teldenor.goods.persistence.po.standard.GGoodsSpecJoin;
import com.teldenor.goods.persistence.po.standard.GGoodsSpecType;
import com.teldenor.goods.persistence.po.standard.GGoodsSpecValue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads spec joins and values through remote caches shared by key name with GoodsSpecService,
 * falling back to the DAOs on a miss.
 */
@Service
public class GoodsQuerySpecService {

    private static final Logger log = LoggerFactory.getLogger(GoodsQuerySpecService.class);

    /**
     * Remote cache of joins keyed by join id, kept 10800 seconds (three hours); this class only
     * reads it and never puts into it.
     */
    @CreateCache(name = "goods:spec:join:",expire = 10800,cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, GGoodsSpecJoin> specJoinCache;

    /**
     * Remote cache of spec values keyed by value id, read by getSpecValues and getSpecValue.
     */
    @CreateCache(name = "goods:spec:value:",expire = 10800,cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, GGoodsSpecValue> specValueCache;

    @CreateCache(name = "goods:spec:type:",expire = 10800,cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, GGoodsSpecType> specTypeCache;

    @Autowired
    private GoodsSpecJoinDao goodsSpecJoinDao;
    @Autowired
    private GoodsSpecTypeDao goodsSpecTypeDao;
    @Autowired
    private GoodsSpecValueDao goodsSpecValueDao;

    /**
     * 组合规格属性名称
     * @param specJoinidStr
     * @return
     */
    public List<GoodSpecExtendVO> getSpecExtendVOs(String specJoinidStr){
        // Blank or null input returns null, whereas getSpecJoinVOs returns an empty list for input
        // with no usable ids, so callers must handle both.
        if(StringUtils.isNotBlank(specJoinidStr)) {
            // One extend VO per join, in the order of the ids in the string; the spec type id and
            // name come from the join's goodSpecId and goodSpecName.
            List<GoodSpecExtendVO> specExtendVOS = getSpecJoinVOs(specJoinidStr).stream().map(joinVO -> {
                GoodSpecExtendVO specExtendVO = new GoodSpecExtendVO();
                specExtendVO.setSpecTypeId(joinVO.getGoodSpecId());
                specExtendVO.setName(joinVO.getGoodSpecName());
                specExtendVO.setSpecJoinId(joinVO.getId());
                specExtendVO.setSpecValueId(joinVO.getGoodSpecValueId());
                specExtendVO.setValue(joinVO.getGoodSpecValue());
                specExtendVO.setImage(joinVO.getImage());
                return specExtendVO;
            }).collect(Collectors.toList());
            return specExtendVOS;
        }
        return null;
    }

    /**
     * 获取sku上的join属性,联动
     * @param specJoinidStr
     * @return
     */
    public List<SpecJoinVO> getSpecJoinVOs(String specJoinidStr){
        List<SpecJoinVO> specJoinVOS = Lists.newArrayList();
        // Tokens that are not all digits are dropped, so "12,abc,,7" yields [12, 7], and a sign or
        // space also drops a token; a digit run too large for a long makes parseLong throw. Order
        // and duplicates are kept.
        List<Long> specJoins = StringUtils.isNotBlank(specJoinidStr)? Arrays.asList(specJoinidStr.split(",")).stream().filter(s -> StringUtils.isNumeric(s)).map(s -> Long.parseLong(s)).collect(Collectors.toList()) : null;
        if(specJoins!=null && specJoins.size()>0) {
            List<GGoodsSpecJoin> joins = getSpecJoins(specJoins);
            // Value ids are made distinct so each value is fetched once and toMap below meets no
            // duplicate key, which would throw.
            List<Long> specValIds = joins.stream().map(j->j.getGoodSpecValueId()).distinct().collect(Collectors.toList());
            Map<Long, GoodSpecValueVO> valVOMap = getSpecValueVOs(specValIds).stream().collect(Collectors.toMap(GoodSpecValueVO::getSpecValueId, Function.identity()));
            joins.stream().forEach(s->{
                SpecJoinVO joinVO = new SpecJoinVO();
                // The image from the matched value replaces whatever the copy put there; if no
                // value was found, the copied image stays.
                BeanCopyUtils.copyProperties(s, joinVO);
                GoodSpecValueVO valueVO = valVOMap.get(s.getGoodSpecValueId());
                if(valueVO!=null){
                    joinVO.setImage(valueVO.getImage());
                }
                specJoinVOS.add(joinVO);
            });
        }
        return specJoinVOS;
    }

    /**
     * 获取属性值详情
     * @param specValueIds
     * @return
     */
    public List<GoodSpecValueVO> getSpecValueVOs(List<Long> specValueIds){
        // Null or empty input returns an empty list, never null; ids with no cached or stored
        // value are left out, so the list can be shorter than the input.
        List<GoodSpecValueVO> vos = Lists.newArrayList();
        if(specValueIds!=null && specValueIds.size()>0) {
            List<GGoodsSpecValue> values = getSpecValues(specValueIds);
            values.stream().forEach(v->{
                GoodSpecValueVO vo = new GoodSpecValueVO();
                BeanCopyUtils.copyProperties(v, vo);
                // specValueId is set from the entity id, and getSpecJoinVOs keys its lookup map on
                // it.
                vo.setSpecValueId(v.getId());
                vos.add(vo);
            });
        }
        return vos;
    }

    private List<GGoodsSpecJoin> getSpecJoins(List<Long> specJoins){
        List<GGoodsSpecJoin> joins = Lists.newArrayList();
        if(!(specJoins==null || specJoins.size()==0)){
            specJoins.stream().forEach(j->{
                // Each id costs one cache round trip and, on a miss, one DAO query; ids found in
                // neither place are skipped silently, so positions in the result need not match
                // the input.
                GGoodsSpecJoin join = specJoinCache.get(j);
                if(join==null){
                    join = goodsSpecJoinDao.findOne(j);
                }
                if(join!=null) {
                    joins.add(join);
                }
            });
            return joins;
        }
        return joins;
    }

    private List<GGoodsSpecValue> getSpecValues(List<Long> specValues){
        List<GGoodsSpecValue> values = Lists.newArrayList();
        if(!(specValues==null || specValues.size()==0)){
            specValues.stream().forEach(j->{
                GGoodsSpecValue value = specValueCache.get(j);
                if(value==null){
                    value = goodsSpecValueDao.findOne(j);
                }
                if(value!=null)
                    values.add(value);
            });
            return values;
        }
        return values;
    }

    /**
     * Single-id form of the same cache-then-DAO lookup; returns null when neither has the id.
     */
    private GGoodsSpecValue getSpecValue(Long specValueId){
        GGoodsSpecValue result = specValueCache.get(specValueId);
        return result==null?goodsSpecValueDao.findOne(specValueId):result;
    }
}
