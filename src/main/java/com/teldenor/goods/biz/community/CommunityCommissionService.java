/*
 * Reads, defaults, totals and saves commission settings for goods and skus. Each setting has six
 * parts (just, recommend, operator, vip, store, parent), and each part has a type code that marks
 * it as a fixed MONEY amount or a PERCENT. Single-good reads check a remote JetCache cache before
 * the DAO, while the batch read queries the DAO directly. When a good has no stored row, the
 * store's COMMISSION system parameter, fetched through the Feign client, supplies a default whose
 * parts are all typed MONEY. The total methods turn each part into money, multiplying non-MONEY
 * values (saved as fractions) by a price. addOrEditCommission validates input against the good's
 * group and prices, saves the row, then evicts the cache entries the readers use.
 */
package com.teldenor.goods.biz.community;

import cn.hutool.json.JSONUtil;

import com.alicp.jetcache.Cache;
import com.alicp.jetcache.anno.CachePenetrationProtect;
import com.alicp.jetcache.anno.CacheType;
import com.alicp.jetcache.anno.CreateCache;
import com.google.common.collect.Lists;
import com.teldenor.common.biz.enumerate.BizTypeEnum;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.enumerate.goods.GoodCommissionType;
import com.teldenor.common.biz.enumerate.sys.param.SysParamKeyTypeEnum;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.feginclient.sys.param.SysParameterFeignClient;
import com.teldenor.common.biz.log.annotation.LogHandle;
import com.teldenor.common.biz.log.enumerate.LogType;
import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.goods.save.CommunityCommissionDTO;
import com.teldenor.common.biz.pojo.request.goods.save.SkuStoreDTO;
import com.teldenor.common.biz.pojo.request.manager.sys.param.SysParameterQueryDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunityCommissionVO;
import com.teldenor.common.biz.pojo.response.manager.sys.param.SysParameterVO;
import com.teldenor.common.biz.pojo.response.sysparameter.CommissionSetVO;
import com.teldenor.common.biz.service.CommissionCommonService;
import com.teldenor.common.biz.utils.IdGenUtil;
import com.teldenor.common.biz.utils.LDateUtils;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.goods.biz.GoodBaseService;
import com.teldenor.goods.persistence.dao.community.GoodsCommunityCommissionDao;
import com.teldenor.goods.persistence.dao.standard.GoodsSkuDao;
import com.teldenor.goods.persistence.po.community.GGoodsCommunityCommission;
import com.teldenor.goods.persistence.po.standard.GGoods;
import com.teldenor.goods.persistence.po.standard.GGoodsSku;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class CommunityCommissionService {

    private static final Logger log = LoggerFactory.getLogger(CommunityCommissionService.class);

    /**
     * Holds a good's stored rows keyed by goodId for three hours, since expire is in seconds.
     * getCommissionByGoodId and getCommission fill it, and addOrEditCommission evicts it.
     */
    @CreateCache(name = "goods:commission:", expire = 3 * 3600, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, List<GGoodsCommunityCommission>> communityCache;

    /**
     * Holds the VO built by getCommissionVO under the key goodId_skuId, for example 10_10 for a
     * good without skus. Only found rows are stored, and addOrEditCommission removes the entry for
     * the key it saves.
     */
    @CreateCache(name = "goods:sku:rest:commission", expire = 3 * 3600, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<String, CommunityCommissionVO> goodSkuCommissionCache;

    /**
     * Holds the default of a goodId:storeId pair for only 15 seconds, so getDefaultCommission
     * picks up a changed system parameter within that window. Only getDefaultCommission uses it.
     */
    @CreateCache(name = "goods:sku:rest:commission:default:", expire = 15, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<String, GGoodsCommunityCommission> defaultCommissionCache;

    @Autowired
    private GoodBaseService goodBaseService;

    @Autowired
    private GoodsSkuDao goodsSkuDao;

    @Autowired
    private GoodsCommunityCommissionDao goodsCommunityCommissionDao;

    @Autowired
    private SysParameterFeignClient sysParameterFeignClient;


    /**
     * 获取团长分佣（团长佣金+推荐人佣金）
     */
    public List<GGoodsCommunityCommission> getCommissionByGoodId(Long goodId, Long storeId) {

        // Lookup order is cache, then DAO, then the store's system default. Only a non-empty DAO
        // result is cached, so a good with no rows reaches the DAO and the Feign client on every
        // call. storeId matters only for that default, and the default path throws ApiException
        // when the parameter lookup fails.
        List<GGoodsCommunityCommission> list = communityCache.get(goodId);
        if (list == null || list.size() == 0) {
            list = goodsCommunityCommissionDao.getCommissionByGoodId(goodId);
            if (list == null || list.size() == 0) {
                // The default list holds one row whose goodId and skuId both equal goodId, with
                // every part typed MONEY.
                list = getDefaultCommissionList(goodId, storeId);
            } else {
                communityCache.put(goodId, list);
            }
        }
        return list;
    }

    public GGoodsCommunityCommission getCommission(Long goodId, Long skuId) {
        // Unlike getCommissionByGoodId, there is no system default here: a good without a row for
        // the sku yields null, which getTotalCommissionBySkuId passes on to its caller.
        if (goodId == null) {
            return null;
        }
        // A good without skus stores its single row with skuId equal to goodId, so goodId 10 with
        // skuId null looks up sku 10.
        skuId = skuId == null ? goodId : skuId;
        List<GGoodsCommunityCommission> list = communityCache.get(goodId);
        // An empty cached list counts as a miss, so a good with no rows is read from the DAO again
        // on each call.
        if (CollectionUtils.isEmpty(list)) {
            list = goodsCommunityCommissionDao.getCommissionByGoodId(goodId);
            communityCache.put(goodId, list);
        }
        // Collectors.toMap throws IllegalStateException on a repeated key, so each skuId may
        // appear at most once among a good's rows.
        Map<Long, GGoodsCommunityCommission> commissionMap = list.stream().collect(Collectors.toMap(GGoodsCommunityCommission::getSkuId, Function.identity()));
        return commissionMap.get(skuId);
    }

    /**
     * 批量查询总分佣，未设置的取系统默认分佣
     */
    public List<GGoodsCommunityCommission> getCommissionByBatch(List<SkuStoreDTO> skuStoreDTOS) {

        // Results follow the order of the input entries, one per entry that has both skuId and
        // storeId. A null input, or one with no skuIds, gives an empty list.
        List<GGoodsCommunityCommission> resultLst = Lists.newArrayList();
        if (skuStoreDTOS == null) {
            return resultLst;
        }
        // Entries without a storeId still add their skuId to the query, although the loop below
        // skips them.
        List<Long> skuIds = skuStoreDTOS.stream().filter(s -> s.getSkuId() != null).map(s -> s.getSkuId()).distinct().collect(Collectors.toList());
        if (skuIds.size() == 0) {
            return resultLst;
        }
        // One DAO query covers all skus. The map is keyed by skuId alone, so a row matches
        // whatever good it belongs to, and a repeated skuId in the result makes toMap throw.
        Map<Long, GGoodsCommunityCommission> commissionMap = goodsCommunityCommissionDao.getCommissionByBatch(skuIds).stream()
                .collect(Collectors.toMap(GGoodsCommunityCommission::getSkuId, Function.identity()));
        skuStoreDTOS.stream().filter(sku -> sku.getSkuId() != null && sku.getStoreId() != null).forEach(sku -> {
            // Entries that repeat a skuId each receive the same found object.
            GGoodsCommunityCommission commission = commissionMap.get(sku.getSkuId());

            if (commission == null) {
                // A sku without a row gets the store's system default, fetched per entry with no
                // cache. A failed parameter lookup throws ApiException out of the whole batch.
                List<GGoodsCommunityCommission> defaultList = this.getDefaultCommissionList(sku.getSkuId(), sku.getStoreId());
                GGoodsCommunityCommission defaultCommission = defaultList.get(0);
                // The new object copies the types and values of the default and sets both goodId
                // and skuId to the entry's skuId. Fields not set here keep the object's initial
                // values.
                commission = new GGoodsCommunityCommission();
                commission.setRecommendType(defaultCommission.getRecommendType());
                commission.setType(defaultCommission.getType());
                commission.setRecommendCommission(defaultCommission.getRecommendCommission());
                commission.setJustCommission(defaultCommission.getJustCommission());
                commission.setOperatorType(defaultCommission.getOperatorType());
                commission.setVipType(defaultCommission.getVipType());
                commission.setVipCommission(defaultCommission.getVipCommission());
                commission.setStoreCmmType(defaultCommission.getStoreCmmType());
                commission.setStoreCommission(defaultCommission.getStoreCommission());
                commission.setParentType(defaultCommission.getParentType());
                commission.setParentCommission(defaultCommission.getParentCommission());
                commission.setOperatorCommission(defaultCommission.getOperatorCommission());
                commission.setGoodId(sku.getSkuId());
                commission.setSkuId(sku.getSkuId());
            }
            resultLst.add(commission);
        });
        return resultLst;
    }


    /**
     * 查询总分佣，结果带缓存
     */
    public CommunityCommissionVO getCommissionVO(Long goodId, Long skuId) {
        // Same skuId rule as getCommission. The key matches the one addOrEditCommission removes,
        // for example goodId 10 and skuId 12 give 10_12.
        skuId = skuId == null ? goodId : skuId;
        String key = goodId + "_" + skuId;
        CommunityCommissionVO vo = goodSkuCommissionCache.get(key);
        // A missing row is not cached, so each call for it reaches the DAO and returns null.
        if (vo == null) {
            GGoodsCommunityCommission commission = goodsCommunityCommissionDao.getCommissionByIds(goodId, skuId);
            if (commission != null) {
                vo = new CommunityCommissionVO();

                // After the bulk copy, type goes to commissionType and the stored values become
                // text. A PERCENT part therefore shows its saved fraction, such as 0.1000, not the
                // percent that was entered.
                BeanCopyUtils.copyProperties(commission, vo);

                vo.setRecommendType(commission.getRecommendType());
                vo.setCommissionType(commission.getType());
                // 金额+百分比
                vo.setJustCommissionStr(String.valueOf(commission.getJustCommission()));
                vo.setRecommendCommissionStr(String.valueOf(commission.getRecommendCommission()));
                goodSkuCommissionCache.put(key, vo);
            }
        }
        return vo;
    }

    public GGoodsCommunityCommission getDefaultCommission(Long goodId, Long storeId) {
        // Cached per goodId:storeId pair, for example 10:3, which is a different key format from
        // the underscore key of getCommissionVO.
        GGoodsCommunityCommission defaultCommission = defaultCommissionCache.get(goodId + ":" + storeId);
        if (defaultCommission == null) {
            try {
                // getDefaultCommissionList either returns a one-element list or throws, so get(0)
                // always finds a row here.
                List<GGoodsCommunityCommission> commissions = this.getDefaultCommissionList(goodId, storeId);
                defaultCommission = commissions.get(0);
                // 默认缓存
                defaultCommissionCache.put(goodId + ":" + storeId, defaultCommission);
            } catch (ApiException e) {
                // Only ApiException is caught, which is the type getDefaultCommissionList throws
                // itself. Any other exception from the parameter lookup reaches the caller.
                log.warn(">>>>>> 获取系统默认佣金有问题，good:{},store:{} <<<<<<", goodId, storeId, e);

                // 获取系统默认佣金失败时以0佣金处理
                defaultCommission = new GGoodsCommunityCommission();
                defaultCommission.setOperatorCommission(BigDecimal.ZERO);
                defaultCommission.setStoreCommission(BigDecimal.ZERO);
                defaultCommission.setVipCommission(BigDecimal.ZERO);
                defaultCommission.setParentCommission(BigDecimal.ZERO);
                defaultCommission.setRecommendCommission(BigDecimal.ZERO);
                defaultCommission.setJustCommission(BigDecimal.ZERO);

                defaultCommission.setOperatorType(GoodCommissionType.MONEY.getCode());
                defaultCommission.setStoreCmmType(GoodCommissionType.MONEY.getCode());
                defaultCommission.setVipType(GoodCommissionType.MONEY.getCode());
                defaultCommission.setParentType(GoodCommissionType.MONEY.getCode());
                defaultCommission.setRecommendType(GoodCommissionType.MONEY.getCode());

                defaultCommission.setType(GoodCommissionType.MONEY.getCode());
            }
        }
        return defaultCommission;
    }

    private List<GGoodsCommunityCommission> getDefaultCommissionList(Long goodId, Long storeId) {
        // Asks the Feign client for this store's COMMISSION parameter, then parses its JSON value
        // into CommissionSetVO.
        SysParameterQueryDTO dto = new SysParameterQueryDTO();
        dto.setStoreId(storeId);
        dto.setParamKey(SysParamKeyTypeEnum.COMMISSION.getCode());
        JsonResult<SysParameterVO> sysParameterResult = sysParameterFeignClient.paramterFindParamKey(dto);
        // isSuccess is the only check before getData is read. An unsuccessful result ends in the
        // ApiException below.
        if (sysParameterResult.isSuccess()) {
            CommissionSetVO vo = JSONUtil.toBean(sysParameterResult.getData().getParamValue(), CommissionSetVO.class);
            //个人、零售 (团长佣金 + 推荐团长佣金)
            GGoodsCommunityCommission commission = new GGoodsCommunityCommission();
            // goodId fills both goodId and skuId, as for a good without skus. getCommissionByBatch
            // passes a skuId in this argument.
            commission.setGoodId(goodId);
            commission.setSkuId(goodId);
            commission.setJustCommission(vo.getLeaderCommission());
            commission.setRecommendCommission(vo.getRecommendLeaderCommission());
            //推广 (运营中心)
            commission.setOperatorCommission(vo.getOperatorCommission());
            commission.setVipCommission(vo.getVipCommission());
            commission.setParentCommission(vo.getParentCommission());
            commission.setStoreCommission(vo.getStoreCommission());
            // Every part is typed MONEY, so the configured values act as fixed amounts and are
            // never multiplied by a price.
            commission.setOperatorType(GoodCommissionType.MONEY.getCode());
            commission.setType(GoodCommissionType.MONEY.getCode());
            commission.setRecommendType(GoodCommissionType.MONEY.getCode());
            commission.setStoreCmmType(GoodCommissionType.MONEY.getCode());
            commission.setParentType(GoodCommissionType.MONEY.getCode());
            commission.setVipType(GoodCommissionType.MONEY.getCode());
            return Lists.newArrayList(commission);
        }
        throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "获取默认分佣信息失败");
    }
    /**
     *
     * 获取分佣总和
     */
    public BigDecimal getTotalCommissionByGoodId(GGoods good, Long storeId) {
        // A good with storeId 0 is priced by groupPrice and any other good by price. A null or
        // zero price throws before any commission is read.
        BigDecimal price = good.getStoreId() == 0 ? good.getGroupPrice() : good.getPrice();
        // 验证价格
        if (price == null || price.doubleValue() == 0) {
            throw new ApiException(CodeEnums.SYS_BIZ_ERR.getCode(), "商品的售价设置有误,未能完成验证");
        }
        List<GGoodsCommunityCommission> commissions = getCommissionByGoodId(good.getGoodId(), storeId);

        if (commissions != null && commissions.size() != 0) {
            // Only the just and recommend parts are summed, with no rounding: a MONEY part adds as
            // is, and any other type adds value times price. With price 100, just 2 typed MONEY
            // and recommend 0.05 typed PERCENT, the total is 2 + 5 = 7.
            BigDecimal sumJustCommission = commissions.stream().
                    filter(j -> j.getJustCommission() != null).
                    map(j -> j.getType() == GoodCommissionType.MONEY.getCode() ? j.getJustCommission() : j.getJustCommission().multiply(price)).
                    reduce(BigDecimal.ZERO, BigDecimal::add);

            BigDecimal sumRecommendCommission = commissions.stream().
                    filter(r -> r.getRecommendCommission() != null).
                    map(j ->j.getRecommendType()==GoodCommissionType.MONEY.getCode()?j.getRecommendCommission(): j.getRecommendCommission().multiply(price)).
                    reduce(BigDecimal.ZERO, BigDecimal::add);

            return sumJustCommission.add(sumRecommendCommission);
        }
        return new BigDecimal("0");
    }

    /**
     * 按业务类型计算sku的总分佣
     */
    public BigDecimal getTotalCommissionBySkuId(long goodId, long skuId, BigDecimal price, Integer goodGroup) {
        // There is no default here: a sku without a stored row gives null, not zero, so callers
        // must handle null.
        GGoodsCommunityCommission commission = this.getCommission(goodId, skuId);
        if (commission == null) {
            return null;
        }
        // goodGroup decides which parts form the total. When biz is none of the three types
        // handled below, the result is an unscaled zero.
        BizTypeEnum biz = BizTypeEnum.getEnumByCode(goodGroup);

        // All six parts are turned into money whatever the group, so every type must be non-null,
        // even for parts that the group leaves out of its sum.
        BigDecimal justCms = getSingleCms(commission.getType(), price, commission.getJustCommission());
        BigDecimal recmCms = getSingleCms(commission.getRecommendType(), price, commission.getRecommendCommission());
        BigDecimal opCms = getSingleCms(commission.getOperatorType(), price, commission.getOperatorCommission());
        BigDecimal vipCms = getSingleCms(commission.getVipType(), price, commission.getVipCommission());
        BigDecimal storeCms = getSingleCms(commission.getStoreCmmType(), price, commission.getStoreCommission());
        BigDecimal parentCms = getSingleCms(commission.getParentType(), price, commission.getParentCommission());

        if (biz == BizTypeEnum.COMMUNITY) {
            // 团长分佣，团长分佣＋推荐人分佣
            BigDecimal result = justCms.add(recmCms);
            // Truncation to two places drops the later digits. For example, just 1.999 plus
            // recommend 0.5 gives 2.499, which is returned as 2.49.
            return result.setScale(2, RoundingMode.DOWN);
        } else if (biz == BizTypeEnum.PARCEL) {
            // 零售分佣，团长分佣＋推荐人分佣＋运营中心
            BigDecimal result = justCms.add(recmCms).add(opCms);
            return result.setScale(2, RoundingMode.DOWN);
        } else if (biz == BizTypeEnum.SUBJECT) {
            // This group sums operator, vip, store and parent, and leaves just and recommend out.
            BigDecimal result = opCms.add(vipCms).add(storeCms).add(parentCms);
            return result.setScale(2, RoundingMode.DOWN);
        }
        return BigDecimal.ZERO;
    }

    private BigDecimal getSingleCms(int type, BigDecimal price, BigDecimal cms) {
        // A missing value counts as zero. MONEY returns the value unchanged, and every other code
        // multiplies it by price. A PERCENT value saved as 0.05 with price 40 gives 2.00, and a
        // null price gives zero.
        if (cms == null) {
            return BigDecimal.ZERO;
        }
        // The operator type is an Integer; a null one throws NullPointerException when it is
        // unboxed for this call.
        return type == GoodCommissionType.MONEY.getCode() ? cms : cms.multiply(price == null ? BigDecimal.ZERO : price);
    }

    /**
     * 添加或者修改分佣
     */
    @Transactional(rollbackFor = Exception.class)
    @LogHandle(entities = GGoodsCommunityCommission.class, type = LogType.GOOD)
    public CommunityCommissionVO addOrEditCommission(CommunityCommissionDTO dto) {
        // A null storeId is rejected; commons-lang 2 counts an empty one as numeric, so it passes.
        if (!StringUtils.isNumeric(dto.getStoreId())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "店铺ID不能为空");
        }
        // userId becomes createUser on insert and updateUser on every save.
        if (StringUtils.isBlank(dto.getUserId())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "用户ID不能为空");
        }
        // goodId must parse as a long, since Long.parseLong throws NumberFormatException on null
        // or non-digit text.
        long goodId = Long.parseLong(dto.getGoodId());
        // A blank skuId means the good itself, stored with skuId equal to goodId.
        long skuId = StringUtils.isNotBlank(dto.getSkuId()) ? Long.parseLong(dto.getSkuId()) : goodId;
        GoodsVO goodsVO = goodBaseService.validGoodExist(dto.getGoodId());
        BizTypeEnum bizType = BizTypeEnum.getEnumByCode(goodsVO.getGoodGroup());
        // 是否多规格和 商品ID判定
        if (goodsVO.getIsSkued() == 1 && goodId == skuId) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品已经开启规格设置，请在规格页面设置佣金");
        }
        // Every group except SUBJECT needs valid just and recommend strings, checked here and in
        // the next block. SUBJECT skips both checks.
        if (bizType != BizTypeEnum.SUBJECT) {
            if (!this.validNumberic(dto.getJustCommissionStr())) {
                throw new ApiException(CodeEnums.PARA_ERR.getCode(), "团长佣金设置有误");
            }
        }

        if (bizType != BizTypeEnum.SUBJECT) {
            if (!this.validNumberic(dto.getRecommendCommissionStr())) {
                throw new ApiException(CodeEnums.PARA_ERR.getCode(), "推荐团长佣金设置有误");
            }
        }
        // 售价或推广费为空或为0时不能设置佣金
        switch (goodsVO.getGoodGroup()) {
            case 1:
                if (goodsVO.getPrice() == null || goodsVO.getPrice().doubleValue() == 0) {
                    throw new ApiException(CodeEnums.SYS_BIZ_ERR.getCode(), "商品售价有误,不能设置佣金");
                }
                break;
            case 2:
                if (goodsVO.getGroupPrice() == null || goodsVO.getGroupPrice().doubleValue() == 0) {
                    throw new ApiException(CodeEnums.SYS_BIZ_ERR.getCode(), "推广费有误,不能设置佣金");
                }
                break;
        }
        // For SUBJECT, an invalid or missing operator, store, vip or parent string is replaced by
        // 0 instead of rejected. The replaced operator text also reaches the returned VO.
        if (goodsVO.getGoodGroup() == BizTypeEnum.SUBJECT.getCode()) {
            if (!this.validNumberic(dto.getOperatorCommissionStr())) {
                dto.setOperatorCommissionStr("0");
            }
            if (!this.validNumberic(dto.getStoreCommissionStr())) {
                dto.setStoreCommissionStr("0");
            }
            if (!this.validNumberic(dto.getVipCommissionStr())) {
                dto.setVipCommissionStr("0");
            }
            if (!this.validNumberic(dto.getParentCommissionStr())) {
                dto.setParentCommissionStr("0");
            }
        }
        // Only type, recommendType and operatorType are checked. vipType, storeCmmType and
        // parentType are not, and null values among them default to MONEY below.
        if (!GoodCommissionType.checkCode(dto.getType())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "未支持的团长佣金类型");
        }
        if (!GoodCommissionType.checkCode(dto.getRecommendType())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "未支持的团长推荐人佣金类型");
        }
        if (!GoodCommissionType.checkCode(dto.getOperatorType())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "未支持的运营中心佣金类型");
        }

        CommunityCommissionVO vo = new CommunityCommissionVO();
        // A row already stored for this goodId and skuId is updated under its id. Otherwise a new
        // row gets a random id and its creation fields.
        GGoodsCommunityCommission commssion = goodsCommunityCommissionDao.getCommissionByIds(goodId, skuId);
        GGoodsCommunityCommission cpCommission = new GGoodsCommunityCommission();
        if (commssion == null) {
            cpCommission.setId(IdGenUtil.getInstance().getRandomId());
            cpCommission.setCreateTime(LDateUtils.getCurrentMoment());
            cpCommission.setCreateUser(dto.getUserId());
            cpCommission.setGoodId(goodId);
            cpCommission.setSkuId(skuId);
        } else {
            BeanCopyUtils.copyProperties(commssion, cpCommission);
        }

        // 未传的佣金类型默认为1
        cpCommission.setType(dto.getType());
        // Unlike type on the line above, which is taken as sent, these five types fall back to
        // MONEY when null.
        cpCommission.setRecommendType(dto.getRecommendType() != null ? dto.getRecommendType() : GoodCommissionType.MONEY.getCode());
        cpCommission.setOperatorType(dto.getOperatorType() != null ? dto.getOperatorType() : GoodCommissionType.MONEY.getCode());
        cpCommission.setVipType(dto.getVipType() != null ? dto.getVipType() : GoodCommissionType.MONEY.getCode());
        cpCommission.setStoreCmmType(dto.getStoreCmmType() != null ? dto.getStoreCmmType() : GoodCommissionType.MONEY.getCode());
        cpCommission.setParentType(dto.getParentType() != null ? dto.getParentType() : GoodCommissionType.MONEY.getCode());

        cpCommission.setUpdateTime(LDateUtils.getCurrentMoment());
        cpCommission.setUpdateUser(dto.getUserId());

        // 计算处理佣金数值
        BigDecimal justCommission = BigDecimal.ZERO;
        BigDecimal recommendCommission = BigDecimal.ZERO;
        BigDecimal justCommissionRate = BigDecimal.ZERO;
        BigDecimal recommendCommissionRate = BigDecimal.ZERO;

        BigDecimal operatorCommission = BigDecimal.ZERO;
        BigDecimal operatorCommissionRate = BigDecimal.ZERO;
        BigDecimal storeCommissionRate = BigDecimal.ZERO;
        BigDecimal storeCommission = BigDecimal.ZERO;
        BigDecimal vipCommission = BigDecimal.ZERO;
        BigDecimal vipCommissionRate = BigDecimal.ZERO;

        BigDecimal parentCommissionRate = BigDecimal.ZERO;
        BigDecimal parentCommission = BigDecimal.ZERO;

        switch (goodsVO.getGoodGroup()) {
            case 1://个人、零售
                // Group 1 uses price as its base. MONEY keeps the entered amount, and PERCENT
                // turns the entered percent into money; both are truncated to four places. With
                // price 39.9 and just PERCENT 10, the amount is 0.1 × 39.9 = 3.9900 and the rate
                // 0.1000.
                justCommission = cpCommission.getType() == GoodCommissionType.MONEY.getCode() ? new BigDecimal(dto.getJustCommissionStr()).setScale(4, RoundingMode.DOWN) : new BigDecimal(dto.getJustCommissionStr()).divide(new BigDecimal(100)).multiply(goodsVO.getPrice()).setScale(4, RoundingMode.DOWN);
                recommendCommission = cpCommission.getRecommendType() == GoodCommissionType.MONEY.getCode() ? new BigDecimal(dto.getRecommendCommissionStr()).setScale(4, RoundingMode.DOWN) : new BigDecimal(dto.getRecommendCommissionStr()).divide(new BigDecimal(100)).multiply(goodsVO.getPrice()).setScale(4, RoundingMode.DOWN);
                // The rate is set only for a PERCENT type and is null otherwise. The rate is what
                // gets saved for a PERCENT part, while the amount feeds the limit checks.
                justCommissionRate = cpCommission.getType() == GoodCommissionType.PERCENT.getCode() ? new BigDecimal(dto.getJustCommissionStr()).divide(new BigDecimal(100)).setScale(4, RoundingMode.DOWN) : null;
                recommendCommissionRate = cpCommission.getRecommendType() == GoodCommissionType.PERCENT.getCode() ? new BigDecimal(dto.getRecommendCommissionStr()).divide(new BigDecimal(100)).setScale(4, RoundingMode.DOWN) : null;

                // Each part alone, and their sum, must not exceed price. The checks compare money
                // amounts, so a PERCENT entry above 100 fails here.
                if (justCommission.compareTo(goodsVO.getPrice()) > 0) {
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(), "团长佣金不能超过商品售价");
                }
                if (recommendCommission.compareTo(goodsVO.getPrice()) > 0) {
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(), "团长推荐人佣金不能超过商品售价");
                }
                if (justCommission.add(recommendCommission).compareTo(goodsVO.getPrice()) > 0) {
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(), "总佣金不能超过商品售价");
                }
                cpCommission.setOperatorCommission(BigDecimal.ZERO);

                break;
            case 2://推广
                // Group 2 takes a PERCENT input as a share of the promotion fee (groupPrice): the
                // rate is stored as a fraction and its money form is checked below.
                justCommission = cpCommission.getType() == GoodCommissionType.MONEY.getCode() ? new BigDecimal(dto.getJustCommissionStr()) : new BigDecimal(dto.getJustCommissionStr()).divide(new BigDecimal(100)).multiply(goodsVO.getGroupPrice()).setScale(4, RoundingMode.DOWN);
                recommendCommission = cpCommission.getRecommendType() == GoodCommissionType.MONEY.getCode() ? new BigDecimal(dto.getRecommendCommissionStr()) : new BigDecimal(dto.getRecommendCommissionStr()).divide(new BigDecimal(100)).multiply(goodsVO.getGroupPrice()).setScale(4, RoundingMode.DOWN);
                justCommissionRate = cpCommission.getType() == GoodCommissionType.PERCENT.getCode() ? new BigDecimal(dto.getJustCommissionStr()).divide(new BigDecimal(100)).setScale(4, RoundingMode.DOWN) : null;
                recommendCommissionRate = cpCommission.getRecommendType() == GoodCommissionType.PERCENT.getCode() ? new BigDecimal(dto.getRecommendCommissionStr()).divide(new BigDecimal(100)).setScale(4, RoundingMode.DOWN) : null;
                // The operator string is optional in group 2: an invalid one counts as 0, while
                // just and recommend were already validated. MONEY entries in this group are kept
                // without truncation to four places.
                operatorCommission = this.validNumberic(dto.getOperatorCommissionStr()) ? new BigDecimal(dto.getOperatorCommissionStr()) : BigDecimal.ZERO;
                // The rate must be taken from the entered value before the next line replaces
                // operatorCommission with its money form. Swapping the two lines would divide the
                // money amount by 100 a second time.
                operatorCommissionRate = cpCommission.getOperatorType() == GoodCommissionType.PERCENT.getCode() ? operatorCommission.divide(new BigDecimal(100)).setScale(4, RoundingMode.DOWN) : null;
                operatorCommission = cpCommission.getOperatorType() == GoodCommissionType.PERCENT.getCode() ? operatorCommission.divide(new BigDecimal(100)).multiply(goodsVO.getGroupPrice()).setScale(4, RoundingMode.DOWN) : operatorCommission;
                // Same limits as group 1, but against groupPrice, and with operator included in
                // the sum.
                if (justCommission.compareTo(goodsVO.getGroupPrice()) > 0) {
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(), "团长佣金不能超过推广费");
                }
                if (recommendCommission.compareTo(goodsVO.getGroupPrice()) > 0) {
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(), "团长推荐人佣金不能超过推广费");
                }
                if (operatorCommission.compareTo(goodsVO.getGroupPrice()) > 0) {
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(), "运营中心佣金不能超过推广费");
                }
                if (justCommission.add(recommendCommission).add(operatorCommission).compareTo(goodsVO.getGroupPrice()) > 0) {
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(), "总佣金不能超过推广费");
                }
                cpCommission.setOperatorCommission(operatorCommission);
                break;
            case 3://广告
                // Group 3 computes operator, store, vip and parent against groupPrice. new
                // BigDecimal needs each of these strings to hold a number. No limit is checked
                // inside this case; any limit comes from the group-type checks below.
                operatorCommission = cpCommission.getOperatorType() == GoodCommissionType.MONEY.getCode() ? new BigDecimal(dto.getOperatorCommissionStr()).setScale(4, RoundingMode.DOWN) : new BigDecimal(dto.getOperatorCommissionStr()).divide(new BigDecimal(100)).multiply(goodsVO.getGroupPrice()).setScale(4, RoundingMode.DOWN);
                operatorCommissionRate = cpCommission.getOperatorType() == GoodCommissionType.PERCENT.getCode() ? new BigDecimal(dto.getOperatorCommissionStr()).divide(new BigDecimal(100)).setScale(4, RoundingMode.DOWN) : null;

                storeCommission = cpCommission.getStoreCmmType() == GoodCommissionType.MONEY.getCode() ? new BigDecimal(dto.getStoreCommissionStr()).setScale(4, RoundingMode.DOWN) : new BigDecimal(dto.getStoreCommissionStr()).divide(new BigDecimal(100)).multiply(goodsVO.getGroupPrice()).setScale(4, RoundingMode.DOWN);
                storeCommissionRate = cpCommission.getStoreCmmType() == GoodCommissionType.PERCENT.getCode() ? new BigDecimal(dto.getStoreCommissionStr()).divide(new BigDecimal(100)).setScale(4, RoundingMode.DOWN) : null;

                // As for operator and store, a MONEY input is kept as entered and a PERCENT input
                // is stored as input/100, e.g. 5 becomes 0.0500, with its money form checked below.
                vipCommission = cpCommission.getVipType() == GoodCommissionType.PERCENT.getCode() ? new BigDecimal(dto.getVipCommissionStr()).divide(new BigDecimal(100)).multiply(goodsVO.getGroupPrice()).setScale(4, RoundingMode.DOWN) : new BigDecimal(dto.getVipCommissionStr()).setScale(4, RoundingMode.DOWN);
                vipCommissionRate = cpCommission.getVipType() == GoodCommissionType.PERCENT.getCode() ? new BigDecimal(dto.getVipCommissionStr()).divide(new BigDecimal(100)).setScale(4, RoundingMode.DOWN) : null;

                // Same pattern for parent: groupPrice 50 with parent PERCENT 4 gives an amount of
                // 2.0000 and a rate of 0.0400.
                parentCommission = cpCommission.getParentType() == GoodCommissionType.PERCENT.getCode()
                        ? new BigDecimal(dto.getParentCommissionStr()).divide(new BigDecimal(100)).multiply(goodsVO.getGroupPrice()).setScale(4, RoundingMode.DOWN)
                        : new BigDecimal(dto.getParentCommissionStr()).setScale(4, RoundingMode.DOWN);
                parentCommissionRate = cpCommission.getParentType() == GoodCommissionType.PERCENT.getCode() ?
                        new BigDecimal(dto.getParentCommissionStr()).divide(new BigDecimal(100)).setScale(4, RoundingMode.DOWN) : null;
                break;
        }

        // What is saved per part depends on its type. MONEY saves the amount, and PERCENT saves
        // the fraction rate, which getSingleCms and getTotalCommissionByGoodId later multiply by a
        // price.
        cpCommission.setJustCommission(cpCommission.getType() == GoodCommissionType.MONEY.getCode() ? justCommission : justCommissionRate);
        cpCommission.setRecommendCommission(cpCommission.getRecommendType() == GoodCommissionType.MONEY.getCode() ? recommendCommission : recommendCommissionRate);

        cpCommission.setOperatorCommission(cpCommission.getOperatorType() == GoodCommissionType.MONEY.getCode() ? operatorCommission : operatorCommissionRate);
        cpCommission.setStoreCommission(cpCommission.getStoreCmmType() == GoodCommissionType.MONEY.getCode() ? storeCommission : storeCommissionRate);
        cpCommission.setVipCommission(cpCommission.getVipType() == GoodCommissionType.MONEY.getCode() ? vipCommission : vipCommissionRate);

        cpCommission.setParentCommission(cpCommission.getParentType() == GoodCommissionType.MONEY.getCode() ? parentCommission : parentCommissionRate);


        //广告验证
        if (BizTypeEnum.getEnumByCode(goodsVO.getGoodGroup()) == BizTypeEnum.SUBJECT) {
            //广告分佣涉及运营中心、店铺、会员、上级
            BigDecimal totalCm = CommissionCommonService.calculateTotalCommission(
                    operatorCommission,
                    storeCommission,
                    vipCommission,
                    parentCommission);
            // The total is checked against the sku's groupPrice when a real sku is set, otherwise
            // against the good's. A missing groupPrice counts as zero, so any positive total is
            // then refused.
            BigDecimal groupPrice = BigDecimal.ZERO;
            // 规格商品
            if (goodId != skuId) {
                GGoodsSku sku = goodsSkuDao.getSku(goodId, skuId);
                if (sku == null) {
                    throw new ApiException(CodeEnums.SYS_BIZ_ERR.getCode(), "未找到相关的sku");
                }
                groupPrice = sku.getGroupPrice() != null ? sku.getGroupPrice() : BigDecimal.ZERO;
            } else {
                // 广告商品
                groupPrice = goodsVO.getGroupPrice() != null ? goodsVO.getGroupPrice() : BigDecimal.ZERO;
            }
            // A total equal to groupPrice passes; only a lower groupPrice is refused.
            if (groupPrice.compareTo(totalCm) < 0) {
                throw new ApiException(CodeEnums.PARA_ERR.getCode(), "推广费不能低于佣金设置总和");
            }
        }
        //团购验证
        if (BizTypeEnum.getEnumByCode(goodsVO.getGoodGroup()) == BizTypeEnum.PARCEL) {
            //团购分佣直接涉及团长、推荐人、运营中心
            BigDecimal totalCm = CommissionCommonService.calculateTotalCommission(
                    operatorCommission,
                    justCommission,
                    recommendCommission);
            // Same base rule as the SUBJECT check above, with the operator, just and recommend
            // money amounts as the total.
            BigDecimal groupPrice = BigDecimal.ZERO;
            // 规格商品
            if (goodId != skuId) {
                GGoodsSku sku = goodsSkuDao.getSku(goodId, skuId);
                if (sku == null) {
                    throw new ApiException(CodeEnums.SYS_BIZ_ERR.getCode(), " 未找到相关的sku");
                }
                groupPrice = sku.getGroupPrice() != null ? sku.getGroupPrice() : BigDecimal.ZERO;
            } else {
                // 无规格商品
                groupPrice = goodsVO.getGroupPrice() != null ? goodsVO.getGroupPrice() : BigDecimal.ZERO;
            }
            if (groupPrice.compareTo(totalCm) < 0) {
                throw new ApiException(CodeEnums.PARA_ERR.getCode(), "推广费不能低于总佣金");
            }
        }
        // saveAndFlush writes the row inside the transaction, so an exception later in this method
        // still rolls it back.
        goodsCommunityCommissionDao.saveAndFlush(cpCommission);

        // The VO gets the saved values, but its type fields and three text fields come from the
        // request as sent. A null recommendType or operatorType therefore appears as null here,
        // even though MONEY was saved.
        BeanCopyUtils.copyProperties(cpCommission, vo);
        vo.setRecommendType(dto.getRecommendType());
        vo.setCommissionType(dto.getType());
        vo.setOperatorType(dto.getOperatorType());
        vo.setJustCommissionStr(dto.getJustCommissionStr());
        vo.setRecommendCommissionStr(dto.getRecommendCommissionStr());
        vo.setOperatorCommissionStr(dto.getOperatorCommissionStr());

        //删除缓存
        communityCache.remove(goodId);
        // Both evicted keys match the keys the readers build, so the next getCommission,
        // getCommissionByGoodId or getCommissionVO call reloads from the DAO.
        // defaultCommissionCache is not touched, and these removals run before the transaction
        // commits.
        goodSkuCommissionCache.remove(goodId + "_" + skuId);
        return vo;
    }

    /**
     * 验证数字字符串，可以是正整数、非负小数或0
     */
    private boolean validNumberic(String str) {
        // Accepts forms such as "5", "0", "0.5", "0.0", "5." and ".0", but rejects a sign, a leading
        // zero as in "05", and "0." with no digit after the point.
        if (StringUtils.isNotBlank(str)) {
            Pattern pattern1 = Pattern.compile("^[1-9]\\d*$");
            // A bare fraction such as .5 is rejected, because the only alternative without a
            // leading digit accepts nothing but zeros after the point.
            Pattern pattern2 = Pattern.compile("^([1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*|0?\\.0+|0)$");
            Matcher m1 = pattern1.matcher(str);
            Matcher m2 = pattern2.matcher(str);
            // Both patterns are anchored, so find succeeds only on a whole-string match, and text
            // with surrounding spaces is rejected.
            return m1.find() || m2.find();
        }
        return false;
    }
}
