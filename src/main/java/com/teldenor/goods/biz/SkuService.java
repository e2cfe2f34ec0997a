/*
 * Saves the specification types, values, type-value joins and SKU rows of one goods item in a
 * single transaction, driven by addSpecAndSku. That method walks each submitted SKU and its spec
 * entries, stores every type and value once, links them through join records, and then passes each
 * new or off-shelf SKU to addOrEditSKU, which validates prices, checks commissions, saves the row
 * as off-shelf and records its stock. Once a SKU has sales, only images and sort order are
 * written. Otherwise, SKUs, stock and specs that were not in the request are removed, and the
 * cached goods record is evicted.
 */
package com.teldenor.goods.biz;

import com.alicp.jetcache.Cache;
import com.alicp.jetcache.anno.CachePenetrationProtect;
import com.alicp.jetcache.anno.CacheType;
import com.alicp.jetcache.anno.CreateCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.teldenor.common.biz.enumerate.BizTypeEnum;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.enumerate.goods.GoodStatusEnum;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.pojo.request.goods.query.SkuVO;
import com.teldenor.common.biz.pojo.request.goods.save.StockSaveDTO;
import com.teldenor.common.biz.pojo.request.goods.spec.GoodSkuDTO;
import com.teldenor.common.biz.pojo.request.goods.spec.GoodSpecExtendDTO;
import com.teldenor.common.biz.pojo.request.goods.spec.SaveSpecJoinDTO;
import com.teldenor.common.biz.pojo.request.goods.spec.SaveSpecTypeDTO;
import com.teldenor.common.biz.pojo.request.goods.spec.SaveSpecValueDTO;
import com.teldenor.common.biz.pojo.request.goods.spec.SkuSpecSaveDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsSkuVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsVO;
import com.teldenor.common.biz.pojo.response.goods.spec.GoodSpecExtendRuleVO;
import com.teldenor.common.biz.pojo.response.goods.spec.GoodSpecExtendVO;
import com.teldenor.common.biz.pojo.response.goods.spec.GoodSpecPageVO;
import com.teldenor.common.biz.pojo.response.goods.spec.GoodSpecValueVO;
import com.teldenor.common.biz.utils.IdGenUtil;
import com.teldenor.common.biz.utils.LDateUtils;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.goods.biz.community.CommunityCommissionService;
import com.teldenor.goods.persistence.dao.standard.GoodsSkuDao;
import com.teldenor.goods.persistence.po.standard.GGoodsSku;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 商品服务类
 * </p>
 *
 */
@Service
public class SkuService {

    private static final Logger log = LoggerFactory.getLogger(SkuService.class);


    /**
     * Remote JetCache keyed by a Long holding a list of SKU views, expiring after 600 seconds;
     * penetration protection lets only one caller load a missing key at a time.
     */
    @CreateCache(name = "goods:sku:", expire = 600, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private com.alicp.jetcache.Cache<Long, List<GoodsSkuVO>> goodsSkuCache;

    /**
     * 商品信息
     */
    @CreateCache(name = "goods:base:", expire = 3 * 3600, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, GoodsVO> goodsBaseCache;

    @Autowired
    private GoodsSkuDao goodsSkuDao;

    @Autowired
    private GoodBaseService goodBaseService;

    @Autowired
    private GoodsSpecService goodsSpecService;
    @Autowired
    private GoodStockService goodStockService;
    @Autowired
    private CommunityCommissionService communityCommissionService;

    /**
     * Types, values and SKUs are stored in that order, because each value needs its type id, each
     * join needs both ids, and each SKU needs its join ids. specMap records what has already been
     * stored in this request, so a type or value shared by several SKUs is written once and
     * reused.
     */
    @Transactional(rollbackFor = Exception.class)
    public GoodSpecPageVO addSpecAndSku(SkuSpecSaveDTO dto) {

        //1、验证商品信息
        GoodsVO goodsVO = goodBaseService.validGoodExist(String.valueOf(dto.getGoodId()));
        if (goodsVO == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "未找到相关的商品信息哦～");
        }

        // The category id must be numeric because it is parsed with Long.parseLong below; null or
        // empty fails this check.
        if (!StringUtils.isNumeric(goodsVO.getGoodsCategoryId())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品二级类目ID有误哦～");
        }

        if (dto.getSkuInfos() == null || dto.getSkuInfos().size() == 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "sku信息不能为空哦～");
        }

        goodBaseService.openGoodSku(dto.getGoodId());
        //2、判断是否有库存并且发生了销售，有的话不能修改SKU，只能修改图片、状态
        boolean isActived = goodStockService.checkGoodSkuActived(dto.getGoodId());
        // The enum's code becomes the goodGroup of every type, value and join saved below.
        BizTypeEnum bizTypeEnum = BizTypeEnum.getEnumByCode(dto.getGoodGroup());
        long currentTime = LDateUtils.getCurrentMoment();
        //3、开始组织数据
        long goodId = goodsVO.getGoodId();
        long categoryId = Long.parseLong(goodsVO.getGoodsCategoryId());
        Map<String, Object> specMap = Maps.newHashMap();
        List<SkuVO> goodsVOS = Lists.newArrayList();
        List<GoodSpecExtendRuleVO> rules = Lists.newArrayList();
        GoodSpecPageVO resultVO = new GoodSpecPageVO();

        // These four sets collect every join, value, type and SKU id kept by this request; the
        // removal step at the end deletes whatever is not in them.
        Set<Long> sepcJoinIds = Sets.newHashSet();
        Set<Long> specValIds = Sets.newHashSet();
        Set<Long> specTypes = Sets.newHashSet();
        Set<Long> skus = Sets.newHashSet();
        if (dto.getSkuInfos() != null) {
            dto.getSkuInfos().stream().forEach(sku -> {
                sku.setGoodId(goodId);
                if (sku.getSpecExtends() != null) {
                    for (GoodSpecExtendDTO spec : sku.getSpecExtends()) {
                        Long specId = spec.getSpecTypeId();
                        // A type is keyed by its id and name, so new types with the same name
                        // share one entry. For example, id 5 and "Color" give "5_Type_Color", and
                        // a new type gives "null_Type_Color".
                        String specTypeKey = spec.getSpecTypeId() + "_Type_" + spec.getName();
                        GoodSpecExtendRuleVO specTypeVO = null;
                        //增加或检验当前类型是否在skus中有使用，如果有，必须沿用上次的类型id
                        if (!specMap.containsKey(specTypeKey)) {
                            //DTO中类型id数据被丢失删除
                            if (spec.getSpecTypeId() == null) {
                                //已有出手的SKU,不能再新增规格类型
                                if (isActived || goodsVO.getStatus() == GoodStatusEnum.UP.getCode()) {
                                    throw new ApiException(CodeEnums.SYS_BIZ_ERR.getCode(), "商品在上架状态，或SKU已有销售订单，不能再新增规格类型");
                                }
                            }
                            // When active, the type is not saved, and specId stays the id sent in
                            // the request.
                            if (!isActived) {
                                //1、处理新增和修改规格类型表
                                SaveSpecTypeDTO typeDTO = new SaveSpecTypeDTO();
                                typeDTO.setId(spec.getSpecTypeId());
                                typeDTO.setNeedImage(spec.getNeedImg());
                                typeDTO.setGoodId(goodId);
                                typeDTO.setCategoryId(categoryId);
                                typeDTO.setName(spec.getName());
                                typeDTO.setUserId(dto.getUserId());
                                typeDTO.setGoodGroup(bizTypeEnum.getCode());
                                typeDTO.setUserName(dto.getUserName());
                                specId = goodsSpecService.addOrEditSpecType(typeDTO);
                            }
                            specTypeVO = new GoodSpecExtendRuleVO();
                            specTypeVO.setSpecTypeId(specId);
                            specTypeVO.setRuleName(spec.getName());
                            specTypeVO.setNeedImg(spec.getNeedImg());

                            specMap.put(specTypeKey, specTypeVO);
                            specTypes.add(specId);
                        } else {
                            specTypeVO = (GoodSpecExtendRuleVO) specMap.get(specTypeKey);
                            //此时沿用上次的自定义类型id
                            specId = specTypeVO.getSpecTypeId();
                        }
                        Long specValId = spec.getSpecValueId();
                        // The value key also contains the type name, so equal values under
                        // different types stay separate. For example,
                        // "null_Val_TypeName:Color_Red".
                        String specValKey = spec.getSpecValueId() + "_Val_TypeName:" + spec.getName() + "_" + spec.getValue();
                        GoodSpecValueVO specValueVO = null;
                        if (!specMap.containsKey(specValKey)) {
                            // A value is fully saved when it is new or the SKUs are not active. An
                            // active existing value only gets its image and sort order updated,
                            // keeping the id from the request.
                            if (spec.getSpecValueId() == null || !isActived) {
                                //2、处理新增和修改规格明细项表
                                SaveSpecValueDTO valueDTO = new SaveSpecValueDTO();
                                valueDTO.setId(spec.getSpecValueId());
                                valueDTO.setValidUp(true);
                                valueDTO.setSpecTypeId(specId);
                                valueDTO.setKeyWord(spec.getKeyWord());
                                valueDTO.setGoodId(goodsVO.getGoodId());
                                valueDTO.setCategoryId(Long.parseLong(goodsVO.getGoodsCategoryId()));
                                valueDTO.setImage(spec.getImage());
                                valueDTO.setGoodGroup(bizTypeEnum.getCode());
                                valueDTO.setValue(spec.getValue());
                                valueDTO.setUserId(dto.getUserId());
                                valueDTO.setUserName(dto.getUserName());
                                valueDTO.setSort(spec.getSort());
                                specValId = goodsSpecService.addOrEditSpecValue(valueDTO);

                            } else {
                                //修改明细项的图片，排序
                                goodsSpecService.editSpecValImageAndSort(spec.getSpecValueId(), spec.getImage(), spec.getSort(), dto.getUserId());
                            }
                            specValueVO = new GoodSpecValueVO();
                            specValueVO.setSpecValueId(specValId);
                            specValueVO.setValue(spec.getValue());
                            specValueVO.setImage(spec.getImage());
                            specValueVO.setKeyWord(spec.getKeyWord());
                            specMap.put(specValKey, specValueVO);
                            specValIds.add(specValId);
                        } else {
                            //此时沿用上次的自定义类型明细id
                            specValueVO = (GoodSpecValueVO) specMap.get(specValKey);
                            specValId = specValueVO.getSpecValueId();
                        }
                        // Each type collects its distinct value views. Because the same view
                        // object is reused from specMap, a value shared by two SKUs is listed
                        // once, and each type is added to rules once.
                        List<GoodSpecValueVO> items = specTypeVO.getItems() != null ? specTypeVO.getItems() : Lists.newArrayList();
                        if (!items.contains(specValueVO)) {
                            items.add(specValueVO);
                        }
                        specTypeVO.setItems(items);
                        if (!rules.contains(specTypeVO)) {
                            rules.add(specTypeVO);
                        }

                        Long specJoinId = spec.getSpecJoinId();
                        if (spec.getSpecJoinId() == null || !isActived) {
                            SaveSpecJoinDTO joinDTO = new SaveSpecJoinDTO();
                            // The join code pairs the type id and value id, for example "5-9".
                            joinDTO.setCode(specId + "-" + specValId);
                            joinDTO.setId(spec.getSpecJoinId());
                            joinDTO.setGoodSpecId(specId);
                            joinDTO.setGoodSpecValueId(specValId);
                            joinDTO.setGoodSpecName(spec.getName());
                            joinDTO.setGoodGroup(bizTypeEnum.getCode());
                            joinDTO.setGoodCode(goodsVO.getGoodCode());
                            joinDTO.setGoodId(goodId);
                            joinDTO.setImage(spec.getImage());
                            joinDTO.setGoodSpecValue(spec.getValue());
                            joinDTO.setUserId(dto.getUserId());
                            joinDTO.setUserName(dto.getUserName());
                            joinDTO.setStoreId(dto.getStoreId());
                            specJoinId = goodsSpecService.addOrEditSpecJoin(joinDTO);
                            // The join id is written back into the spec entry, because
                            // addOrEditSKU builds the SKU's specJoinId string from these entries.
                            spec.setSpecJoinId(specJoinId);
                        }
                        sepcJoinIds.add(specJoinId);
                        //3、处理需要图片的，相应的SKU图片也更新
                        if (spec.getNeedImg() != null && spec.getNeedImg() == 1) {
                            if (StringUtils.isNotBlank(spec.getImage())) {
                                sku.setImage(spec.getImage());
                            }
                        }
                    }
                }
                //4、处理SKU新增和修改设置
                if (sku.getSkuId() == null || sku.getStatus() == GoodStatusEnum.DOWN.getCode()) {
                    //新增或已经下架的
                    sku.setUserId(dto.getUserId());
                    sku.setUserName(dto.getUserName());
                    sku.setStoreId(dto.getStoreId());
                    sku.setGoodGroup(bizTypeEnum.getCode());
                    //开始处理新增或修改的信息
                    GoodsVO g = addOrEditSKU(sku);
                    if (g != null) {
                        SkuVO skuVO = new SkuVO();
                        BeanCopyUtils.copyProperties(g, skuVO);
                        goodsVOS.add(skuVO);
                        skus.add(g.getSkuId());
                    }
                } else {
                    if (sku.getSkuId() != null) {
                        editSkuImg(sku.getSkuId(), sku.getImage());
                        skus.add(sku.getSkuId());
                    }
                }
            });
        }

        //删除移除的
        if (!isActived) {
            //这里需要避免误删操作
            removeOtherSku(goodId, skus, currentTime, dto.getUserId());
            // Stock and specs are removed against the same kept sets, so the stock of a removed
            // SKU goes with it.
            goodStockService.removeOtherSkuStock(goodId, skus);
            goodsSpecService.removeOtherSpecAll(goodId, bizTypeEnum.getCode(), sepcJoinIds, specValIds, specTypes);
        }
        resultVO.setRules(rules);
        resultVO.setSkus(goodsVOS);
        // The cached goods record is evicted so the next read reloads it with the changed specs.
        goodsBaseCache.remove(dto.getGoodId());
        return resultVO;
    }

    /**
     * 新增或者修改SKU
     */
    @Transactional(rollbackFor = Exception.class)
    public GoodsVO addOrEditSKU(GoodSkuDTO dto) {
        // The names are set before validation so that each error message names the SKU, for
        // example "(Red-L),售价不能高于原价哦～".
        String valNames = getSpecValNames(dto.getSpecExtends());
        dto.setSpecValNames(valNames);
        validCoodSkuDto(dto);
        long currentTime = LDateUtils.getCurrentMoment();
        long goodId = dto.getGoodId();
        long skuId = dto.getSkuId() != null ? dto.getSkuId() : 0;
        //1、验证商品信息
        GoodsVO spu = goodBaseService.validGoodExist(String.valueOf(goodId));
        GoodsVO skuVO = new GoodsVO();
        GGoodsSku gGoodsSku = null;
        //修改SKU
        if (skuId > 0) {
            // The lookup uses both the goods id and the SKU id, so a SKU id that belongs to
            // another goods item is reported as not found.
            gGoodsSku = goodsSkuDao.getSku(goodId, skuId);
            if (gGoodsSku == null) {
                throw new ApiException(CodeEnums.PARA_ERR.getCode(), "未找到相关的商品信息哦～");
            }
            //在架状态的，skuName,价格等不能更新
            if (gGoodsSku.getStatus() == GoodStatusEnum.UP.getCode()) {
                BeanCopyUtils.copyProperties(gGoodsSku, skuVO);
                List<GoodSpecExtendVO> specExtendVOS = dto.getSpecExtends().stream().filter(s -> s != null).map(s -> {
                    GoodSpecExtendVO specExtendVO = new GoodSpecExtendVO();
                    BeanCopyUtils.copyProperties(s, specExtendVO);
                    return specExtendVO;
                }).collect(Collectors.toList());
                skuVO.setSpecExtendVOS(specExtendVOS);
                return skuVO;
            }

        } else {
            gGoodsSku = new GGoodsSku();
            skuId = IdGenUtil.getInstance().getRandomId();
        }

        // ---------------------总佣金 验证-start-------------------
        BigDecimal comparePrice = spu.getGoodGroup() == BizTypeEnum.COMMUNITY.getCode() ? spu.getPrice() : spu.getGroupPrice();
        BigDecimal totalCms = communityCommissionService.getTotalCommissionBySkuId(goodId, skuId, comparePrice, spu.getGoodGroup());
        if (totalCms != null && comparePrice.compareTo(totalCms) < 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "推广费不能低于佣金总和~");
        }
        // ---------------------总佣金 验证-end---------------------

        // An edited SKU keeps its own creation time and creator.
        long createTime = gGoodsSku.getCreateTime() != 0 ? gGoodsSku.getCreateTime() : currentTime;
        String createUser = gGoodsSku.getCreateTime() != 0 ? gGoodsSku.getCreateUser() : dto.getUserId();
        // Goods-level fields are copied first, and the SKU-specific fields below then overwrite
        // them.
        BeanCopyUtils.copyProperties(spu, gGoodsSku);
        gGoodsSku.setSkuId(skuId);
        gGoodsSku.setTotalCommission(dto.getTotalCommission() != null ? dto.getTotalCommission() : BigDecimal.ZERO);
        gGoodsSku.setSkuName(getSpecValNames(dto.getSpecExtends()));
        gGoodsSku.setTitle(spu.getTitle());
        gGoodsSku.setPrice(dto.getPrice());
        gGoodsSku.setOriginalPrice(dto.getOriginalPrice());
        gGoodsSku.setCostPrice(dto.getCostPrice());
        // A missing purchase limit or restriction quantity is stored as 0.
        gGoodsSku.setBuyMaxNumber(dto.getBuyMaxNumber() != null ? dto.getBuyMaxNumber() : 0);
        gGoodsSku.setRestrictQty(dto.getRestrictQty() != null ? dto.getRestrictQty() : 0);
        gGoodsSku.setGroupPrice(dto.getGroupPrice());
        gGoodsSku.setImage(dto.getImage());
        gGoodsSku.setCreateUser(createUser);
        gGoodsSku.setUpdateUser(dto.getUserId());
        gGoodsSku.setCreateTime(createTime);
        gGoodsSku.setUpdateTime(currentTime);

        // Join ids become a comma-separated list, for example "11,12"; entries without a join id
        // are skipped.
        String specJoinStr = dto.getSpecExtends().stream().filter(s -> s.getSpecJoinId() != null).map(s -> String.valueOf(s.getSpecJoinId())).collect(Collectors.joining(","));
        gGoodsSku.setSpecJoinId(specJoinStr);
        gGoodsSku.setSpecJoinJson("");
        // Added or edited SKUs are always stored off-shelf.
        gGoodsSku.setStatus(GoodStatusEnum.DOWN.getCode());
        goodsSkuDao.save(gGoodsSku);
        //设置库存，新增SkuId的库存量
        StockSaveDTO stockSaveDTO = new StockSaveDTO();
        stockSaveDTO.setGoodId(spu.getGoodId());
        stockSaveDTO.setGoodCode(spu.getGoodCode());
        stockSaveDTO.setQty(dto.getTotalQty());
        stockSaveDTO.setSkuId(skuId);
        goodStockService.addGoodStock(stockSaveDTO);
        BeanCopyUtils.copyProperties(gGoodsSku, skuVO);
        skuVO.setSkuId(skuId);
        List<GoodSpecExtendVO> specExtendVOS = dto.getSpecExtends().stream().map(s -> {
            GoodSpecExtendVO specExtendVO = new GoodSpecExtendVO();
            BeanCopyUtils.copyProperties(s, specExtendVO);
            return specExtendVO;
        }).collect(Collectors.toList());
        skuVO.setSpecExtendVOS(specExtendVOS);
        return skuVO;
    }

    /**
     * Does nothing when the id is null, the image is blank, the SKU is missing, or the image is
     * the same apart from case; otherwise saves the new image and update time.
     */
    @Transactional(rollbackFor = Exception.class)
    public void editSkuImg(Long skuId, String skuImg) {
        if (skuId == null || StringUtils.isBlank(skuImg)) {
            return;
        }
        GGoodsSku sku = goodsSkuDao.findOne(skuId);
        if (sku == null) {
            return;
        }
        long currentTime = LDateUtils.getCurrentMoment();
        if (StringUtils.isBlank(sku.getImage()) || !sku.getImage().equalsIgnoreCase(skuImg)) {
            sku.setImage(skuImg);
            sku.setUpdateTime(currentTime);
            goodsSkuDao.save(sku);
        }
    }

    /**
     * Delegates to the DAO with the goods id, group, time and user.
     */
    @Transactional(rollbackFor = Exception.class)
    public void removeSku(long goodId, int goodGroup, long currentTime, String user) {
        goodsSkuDao.removeSku(goodId, goodGroup, currentTime, user);
    }

    /**
     * An empty or null set of kept SKUs returns early, so the DAO is never called with an empty
     * keep list.
     */
    @Transactional(rollbackFor = Exception.class)
    public void removeOtherSku(long goodId, Set<Long> excludedSkus, long currentTime, String user) {
        if (CollectionUtils.isEmpty(excludedSkus)) {
            return;
        }
        goodsSkuDao.removeOtherSku(goodId, excludedSkus, currentTime, user);
    }


    /**
     * Joins the non-blank values in order, each followed by "-". The last character is then
     * dropped and the result is wrapped in parentheses; for example, "Red" and "L" give "(Red-L)".
     * If every value is blank, the dropped character is the opening "(", so the result is "".
     */
    private String getSpecValNames(List<GoodSpecExtendDTO> specExtendVOS) {
        if (CollectionUtils.isEmpty(specExtendVOS)) {
            return "";
        }
        StringBuilder builder = new StringBuilder("(");
        specExtendVOS.stream().filter(s -> StringUtils.isNotBlank(s.getValue())).forEach(s -> builder.append(s.getValue() + "-"));
        builder.deleteCharAt(builder.length() - 1);
        if (builder.length() > 0) {
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * Checks run in order and the first failure is thrown. Original price, price and cost must be
     * above zero, and the group price must be at least zero. The price may not exceed the original
     * price, and the group price may not exceed the price. For example, a price of 12 with an
     * original price of 10 is rejected.
     */
    private void validCoodSkuDto(GoodSkuDTO dto) {
        String valNames = dto.getSpecValNames();
        if (dto.getGoodId() == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品ID不能为空哦～");
        }
        if (dto.getOriginalPrice() == null || dto.getOriginalPrice().compareTo(BigDecimal.ZERO) <= 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), valNames + ",原价不能为空，或<=0哦～");
        } else if (dto.getPrice() == null || dto.getPrice().compareTo(BigDecimal.ZERO) <= 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), valNames + ",售价不能为空，或<=0哦～");
        } else if (dto.getCostPrice() == null || dto.getCostPrice().compareTo(BigDecimal.ZERO) <= 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), valNames + ",成本价不能为空，或<=0哦～");
        } else if (dto.getGroupPrice() == null || dto.getGroupPrice().compareTo(BigDecimal.ZERO) < 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), valNames + ",推广费不能为空，或<0哦～");
        } else if (dto.getPrice().compareTo(dto.getOriginalPrice()) > 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), valNames + ",售价不能高于原价哦～");
        } else if (dto.getPrice().compareTo(dto.getGroupPrice()) < 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), valNames + ",推广费不能高于售价哦～");
        } else if (dto.getGoodGroup() != null && dto.getGoodGroup() == BizTypeEnum.SUBJECT.getCode() && dto.getTotalCommission() == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "总佣金不能为空哦～");
        }
    }
}
