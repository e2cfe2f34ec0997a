/*
 * Builds and reads the SKUs of a good. getGoodsSkuById serves SKU lists from a remote cache and
 * falls back to the database on a miss. addSkus runs in one transaction. It first checks the good
 * and its spec values, storing new spec value and spec join rows. Then, for each requested spec,
 * it stores a SKU, a commission row and a stock row, with getSpecIds linking each SKU to its spec
 * join ids. Finally it marks the good as having SKUs.
 */
package com.teldenor.goods.biz;

import com.alicp.jetcache.Cache;
import com.alicp.jetcache.anno.CachePenetrationProtect;
import com.alicp.jetcache.anno.CacheType;
import com.alicp.jetcache.anno.CreateCache;
import com.google.common.collect.Lists;
import com.google.common.collect.TreeMultimap;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.enumerate.IdGenBizCode;
import com.teldenor.common.biz.enumerate.goods.GoodStatusEnum;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.pojo.request.goods.spec.GoodSpecExtendDTO;
import com.teldenor.common.biz.pojo.request.goods.spec.GoodSpecSaveDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsSkuVO;
import com.teldenor.common.biz.utils.IdGenUtil;
import com.teldenor.common.biz.utils.LDateUtils;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.goods.persistence.dao.community.GoodsCommunityCommissionDao;
import com.teldenor.goods.persistence.dao.community.GoodsCommunityPickUpDao;
import com.teldenor.goods.persistence.dao.community.GoodsCommunitySalesRulesDao;
import com.teldenor.goods.persistence.dao.standard.GoodsDao;
import com.teldenor.goods.persistence.dao.standard.GoodsSkuDao;
import com.teldenor.goods.persistence.dao.standard.GoodsSpecJoinDao;
import com.teldenor.goods.persistence.dao.standard.GoodsSpecTypeDao;
import com.teldenor.goods.persistence.dao.standard.GoodsSpecValueDao;
import com.teldenor.goods.persistence.dao.standard.GoodsStockDao;
import com.teldenor.goods.persistence.po.community.GGoodsCommunityCommission;
import com.teldenor.goods.persistence.po.standard.GGoods;
import com.teldenor.goods.persistence.po.standard.GGoodsSku;
import com.teldenor.goods.persistence.po.standard.GGoodsSpecJoin;
import com.teldenor.goods.persistence.po.standard.GGoodsSpecType;
import com.teldenor.goods.persistence.po.standard.GGoodsSpecValue;
import com.teldenor.goods.persistence.po.standard.GGoodsStock;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description 商品SKU服务
 */
@Service
@Deprecated
public class GoodSkuService {

    private final static Logger log = LoggerFactory.getLogger(GoodSkuService.class);

    /**
     * Remote cache keyed by good id, entries live ten minutes; penetration protection lets one
     * loader fill a missing key while concurrent callers wait.
     */
    @CreateCache(name = "goods:sku:", expire = 10 * 60, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, List<GoodsSkuVO>> goodsSkuCache;

    @Autowired
    private GoodsSkuDao goodsSkuDao;

    @Autowired
    private GoodStockService goodStockService;

    @Autowired
    private GoodBaseService goodBaseService;

    @Autowired
    private GoodsDao goodsDao;

    @Autowired
    private GoodsStockDao goodsStockDao;
    
    @Autowired
    private GoodsCommunityPickUpDao goodsCommunityPickUpDao;

    @Autowired
    private GoodsCommunityCommissionDao goodsCommunityCommissionDao;

    @Autowired
    private GoodsCommunitySalesRulesDao goodsCommunitySalesRulesDao;

    @Autowired
    private GoodsSpecTypeDao goodsSpecTypeDao;

    @Autowired
    private GoodsSpecValueDao goodsSpecValueDao;

    @Autowired
    private GoodsSpecJoinDao goodsSpecJoinDao;

    /**
     * Description 获取商品SKU列表接口
     */
    public List<GoodsSkuVO> getGoodsSkuById(Long goodId) {

        List<GoodsSkuVO> list = goodsSkuCache.get(goodId);
        // An empty cached list counts as a miss, and empty results are never stored, so a good
        // with no SKUs goes to the database on every call.
        if (list == null || list.size() == 0) {
            List<GGoodsSku> skuList = goodsSkuDao.getListByGoodId(goodId);

            list = Lists.newArrayList();
            GoodsSkuVO vo = null;
            for (GGoodsSku sku : skuList) {
                vo = new GoodsSkuVO();
                // Fields are copied by matching property names from the persisted SKU into the
                // view object.
                BeanCopyUtils.copyProperties(sku, vo);
                list.add(vo);
            }
            if (list.size() > 0) {
                goodsSkuCache.put(goodId, list);
            }
        }
        return list;

    }

    /**
     * @param dto
     * @param user
     *            Description 添加商品的属性信息
     */
    @Transactional(rollbackFor = Exception.class)
    public void addSkus(GoodSpecSaveDTO dto, String user) {
        // Everything below runs in one transaction with rollback on any exception, so a failure in
        // a later spec undoes the SKUs, commissions and stock already saved in this call.
        if (dto == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "参数不能为空");
        }
        if (dto.getSpecs() == null || dto.getSpecs().size() == 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品属性信息不能为空");
        }

        // The good must exist before its id string is parsed; a non-numeric id would make
        // parseLong throw.
        goodBaseService.validGoodExist(dto.getGoodId());
        long goodId = Long.parseLong(dto.getGoodId());
        GGoods good = goodsDao.findOne(goodId);

        // 遍历SPEC属性（当前未向goodSpecExtMaps写入任何值）
        TreeMultimap<String, GoodSpecExtendDTO> goodSpecExtMaps = TreeMultimap.create();
        dto.getSpecs().stream().forEach(s -> {
            List<GoodSpecExtendDTO> goodSpecList = s.getSpecExtends();
            if (goodSpecList != null) {
                goodSpecList.stream().forEach(sext -> {});
            }
        });

        List<GGoodsSpecValue> gGoodsSpecValues = Lists.newArrayList();
        List<GGoodsSpecJoin> gGoodsSpecJoins = Lists.newArrayList();

        // For each spec value carrying a type id, the type must exist. A spec value row is queued
        // only when none exists yet for this good, type and value. A join row is queued only when
        // none exists, and an existing join aborts the whole call.
        goodSpecExtMaps.keySet().stream().forEach(k -> {
            Set<GoodSpecExtendDTO> specValst = goodSpecExtMaps.get(k);
            if (specValst != null) {
                specValst.stream().filter(s -> s.getSpecTypeId() != null).forEach(specVal -> {
                    long specTypeId = specVal.getSpecTypeId();

                    GGoodsSpecType specType = goodsSpecTypeDao.findOne(specTypeId);
                    if (specType == null) {
                        throw new ApiException(CodeEnums.NONCE_REPEAT.getCode(), String.format("未找到商品属性类型：【%s】", specTypeId));
                    }

                    // 不存在的属性值类型才能继续添加
                    if (goodsSpecValueDao.checkExtensibleCount(good.getGoodId(), specTypeId, specVal.getValue()) == 0) {

                        GGoodsSpecValue gGoodsSpecValue = new GGoodsSpecValue();
                        gGoodsSpecValue.setId(IdGenUtil.getInstance().getRandomId());
                        gGoodsSpecValue.setGoodId(good.getGoodId());
                        // The category id is held as a string on the good; a non-numeric one
                        // throws and rolls back the transaction.
                        gGoodsSpecValue.setCategoryId(Long.parseLong(good.getGoodsCategoryId()));
                        gGoodsSpecValue.setIsEnable(1);
                        gGoodsSpecValue.setSpecTypeId(specTypeId);
                        gGoodsSpecValue.setValue(specVal.getValue());
                        gGoodsSpecValue.setCreateTime(LDateUtils.getCurrentMoment());
                        gGoodsSpecValue.setCreateUser(user);
                        gGoodsSpecValues.add(gGoodsSpecValue);
                    }

                    // 不存在的属性值类型才能继续添加
                    if (goodsSpecJoinDao.checkCount(good.getGoodId(), specTypeId, specVal.getValue()) == 0) {
                        GGoodsSpecJoin specJoin = new GGoodsSpecJoin();
                        specJoin.setId(IdGenUtil.getInstance().getRandomId());
                        specJoin.setGoodId(goodId);
                        specJoin.setGoodCode(good.getGoodCode());
                        specJoin.setStoreId(good.getStoreId());
                        specJoin.setGoodSpecId(specTypeId);
                        specJoin.setGoodSpecName(specType.getName());
                        specJoin.setGoodSpecValue(specVal.getValue());
                        specJoin.setCreateTime(LDateUtils.getCurrentMoment());
                        gGoodsSpecJoins.add(specJoin);
                    } else {
                        // Throwing here, rather than skipping, rolls back everything, since no
                        // rows have been saved yet at this point.
                        throw new ApiException(CodeEnums.NONCE_REPEAT.getCode(), "已存在相关的商品属性已添加");
                    }

                });
            }
        });

        // 属性值和属性关联
        goodsSpecValueDao.save(gGoodsSpecValues);
        // Join rows must be saved, with their ids, before the SKU loop, because getSpecIds reads
        // those ids from this same list.
        goodsSpecJoinDao.save(gGoodsSpecJoins);

        // 保存sku信息
        dto.getSpecs().stream().forEach(specDto -> {

            GGoodsSku sku = new GGoodsSku();
            // The SKU starts as a copy of the good's matching fields; the lines below then give it
            // its own id, review status and timestamps.
            BeanCopyUtils.copyProperties(good, sku);

            sku.setSkuId(IdGenUtil.getInstance().getRandomId());
            sku.setStatus(GoodStatusEnum.CHECK.getCode());
            sku.setCreateTime(LDateUtils.getCurrentMoment());
            sku.setUpdateUser(user);
            sku.setUpdateTime(0l);
            sku.setUpdateUser("");

            sku.setSpecJoinId(getSpecIds(gGoodsSpecJoins, specDto.getSpecExtends()));
            // A blank price becomes zero, while a non-blank string that is not a decimal makes
            // BigDecimal throw and rolls back the call.
            BigDecimal price = new BigDecimal(StringUtils.isNotBlank(specDto.getPrice())?specDto.getPrice():"0");
            BigDecimal originalPrice = new BigDecimal(StringUtils.isNotBlank(specDto.getOriginalPrice())?specDto.getOriginalPrice():"0");
            BigDecimal costPrice = new BigDecimal(StringUtils.isNotBlank(specDto.getCostPrice())?specDto.getCostPrice():"0");


            sku.setPrice(price);
            sku.setOriginalPrice(originalPrice);
            sku.setCostPrice(costPrice);

            goodsSkuDao.save(sku);

            // 保存相关佣金
            GGoodsCommunityCommission commission = new GGoodsCommunityCommission();
            commission.setId(IdGenUtil.getInstance().getRandomId());
            commission.setSkuId(sku.getSkuId());
            commission.setGoodId(good.getGoodId());

            // The commission type is copied as sent; only the two amounts below get a zero
            // default.
            commission.setType(specDto.getCommssionType());

            // Same blank-to-zero rule as the prices, e.g. "" gives 0 and "1.50" gives 1.50.
            BigDecimal justCommission = new BigDecimal(StringUtils.isNotBlank(specDto.getJustCommission())?specDto.getJustCommission():"0");

            BigDecimal recommendCommission = new BigDecimal(StringUtils.isNotBlank(specDto.getRecommendCommission())?specDto.getRecommendCommission():"0");

            commission.setJustCommission(justCommission);
            commission.setRecommendCommission(recommendCommission);
            commission.setCreateUser(user);
            commission.setCreateTime(LDateUtils.getCurrentMoment());

            goodsCommunityCommissionDao.save(commission);

            // 保存库存
            GGoodsStock stock = new GGoodsStock();
            stock.setGoodId(good.getGoodId());
            stock.setSkuId(sku.getSkuId());
            stock.setGoodCode(good.getGoodCode());
            // The stock row gets a business code from the id generator under the STOCK code,
            // separate from the random SKU id.
            stock.setCode(IdGenUtil.getInstance().getBizId(IdGenBizCode.STOCK));
            // A new SKU starts with total, current and usable quantities all equal to the
            // requested total.
            stock.setTotalQty(specDto.getTotalQty());
            stock.setCurrentQty(specDto.getTotalQty());
            stock.setUsableQty(specDto.getTotalQty());
            stock.setCreateTime(LDateUtils.getCurrentMoment());
            goodsStockDao.saveAndFlush(stock);

        });

        // The flag is set only after every SKU of the request has been saved.
        good.setIsSkued(1);
        goodsDao.saveAndFlush(good);

    }

    /**
     * Builds a SKU's spec key: the ids of the join rows whose type id and value match one of the
     * SKU's spec entries, as a comma-separated string.
     */
    private String getSpecIds(List<GGoodsSpecJoin> gGoodsSpecJoins, List<GoodSpecExtendDTO> extendDTOS) {
        List<Long> ids = Lists.newArrayList();
        if (extendDTOS == null) {
            // A spec without extensions gets an empty key, not null.
            return "";
        }
        extendDTOS.stream().forEach(g -> {
            gGoodsSpecJoins.stream().forEach(j -> {
                if (g.getSpecTypeId() != null && j.getGoodSpecId() == g.getSpecTypeId()
                        && j.getGoodSpecValue().equals(g.getValue())) {
                    ids.add(j.getId());
                }
            });
        });

        // Ids are sorted as strings, so the key does not depend on request order; e.g. ids 9 and
        // 10 give "10,9".
        return String.join(",", ids.stream().map(i -> i.toString()).sorted().collect(Collectors.toList()));
    }
}
