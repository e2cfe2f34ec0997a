/*
 * Saves the community commission settings for one good or one of its SKUs and returns the saved
 * values. addOrEditCommission validates the request and checks the good through GoodBaseService.
 * It then loads or creates the GGoodsCommunityCommission row for the (goodId, skuId) pair and
 * converts the four commission inputs with CommissionCommonService. It rejects a total above the
 * group price, saves, and evicts both remote caches so later reads load the new row. validNumberic
 * is the format check applied to each commission string.
 */
package com.teldenor.goods.biz.subject;

import com.alicp.jetcache.Cache;
import com.alicp.jetcache.anno.CachePenetrationProtect;
import com.alicp.jetcache.anno.CacheType;
import com.alicp.jetcache.anno.CreateCache;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.enumerate.goods.GoodCommissionType;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.log.annotation.LogHandle;
import com.teldenor.common.biz.log.enumerate.LogType;
import com.teldenor.common.biz.pojo.request.goods.save.CommunityCommissionDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunityCommissionVO;
import com.teldenor.common.biz.service.CommissionCommonService;
import com.teldenor.common.biz.utils.IdGenUtil;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.goods.biz.GoodBaseService;
import com.teldenor.goods.persistence.dao.community.GoodsCommunityCommissionDao;
import com.teldenor.goods.persistence.dao.standard.GoodsSkuDao;
import com.teldenor.goods.persistence.po.community.GGoodsCommunityCommission;
import com.teldenor.goods.persistence.po.standard.GGoodsSku;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SubjectCommissionService {
    private static final Logger log = LoggerFactory.getLogger(SubjectCommissionService.class);
    /**
     * Remote cache of commission rows per good, keyed by goodId, expiring after 60*60*3 = 10800
     * units (seconds under JetCache's default unit); this class only evicts from it after a save
     * and never writes to it.
     */
    @CreateCache(name = "goods:commission:", expire = 60 * 60 * 3, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, List<GGoodsCommunityCommission>> communityCache;

    /**
     * Remote cache of one commission VO per pair, keyed as goodId + "_" + skuId; good 10 with sku
     * 20 gives "10_20", and a good-level record uses the good id twice, "10_10".
     */
    @CreateCache(name = "goods:sku:rest:commission", expire = 60 * 60 * 3, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<String, CommunityCommissionVO> goodSkuCommissionCache;

    @Autowired
    private GoodsSkuDao skuDao;

    @Autowired
    private GoodsCommunityCommissionDao commissionDao;

    @Autowired
    @Lazy
    private GoodBaseService goodBaseService;

    /**
     * Any exception rolls back the save, including one thrown after commissionDao.save, such as a
     * failing cache eviction.
     */
    @Transactional(rollbackFor=Exception.class)
    @LogHandle(entities = GGoodsCommunityCommission.class, type = LogType.GOOD)
    public CommunityCommissionVO addOrEditCommission(CommunityCommissionDTO  dto){
        // isNumeric accepts only digit characters, so signs, decimal points and spaces are
        // rejected before any parsing.
        if (!StringUtils.isNumeric(dto.getStoreId())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode()," 店铺ID不能为空");
        }
        if (StringUtils.isBlank(dto.getUserId())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode()," 用户ID不能为空");
        }
        if(!StringUtils.isNumeric(dto.getGoodId())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"商品ID有误");
        }
        long goodId = Long.parseLong(dto.getGoodId());
        // A null or non-numeric SKU id falls back to the good id, so goodId == skuId marks a
        // good-level record; goodId 10 with a null skuId stores the row under (10, 10). Digit
        // strings too long for a long make Long.parseLong throw NumberFormatException.
        long skuId = StringUtils.isNumeric(dto.getSkuId()) ? Long.parseLong(dto.getSkuId()) : goodId;

        //验证商品
        GoodsVO goodsVO =  goodBaseService.validGoodExist(dto.getGoodId());
        // Once the good has SKUs enabled (isSkued 1), good-level records are refused and
        // commission must be set per SKU.
        if(goodId == skuId && goodsVO.getIsSkued().intValue() == 1) { // 开启规格设置后，只能在在规格下面设置
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"当前课代表商品已经开启规格设置，请在规格页面设置佣金");
        }

        // Each commission string must pass validNumberic and each type code must pass
        // GoodCommissionType.checkCode; the first failing check throws with its own message and
        // nothing is saved.
        if(!validNumberic(dto.getOperatorCommissionStr())){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"运营中心佣金设置有误");
        }
        if(!validNumberic(dto.getStoreCommissionStr())){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"运营商佣金设置有误");
        }
        if(!validNumberic(dto.getVipCommissionStr())){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"超级会员佣金设置有误");
        }
        if(!validNumberic(dto.getParentCommissionStr())){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"上级佣金设置有误");
        }

        if(!GoodCommissionType.checkCode(dto.getOperatorType())){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"运营中心佣金类型设置有误");
        }
        if(!GoodCommissionType.checkCode(dto.getStoreCmmType())){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"运营商佣金类型设置有误");
        }
        if(!GoodCommissionType.checkCode(dto.getVipType())){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"超级会员佣金类型设置有误");
        }
        if(!GoodCommissionType.checkCode(dto.getParentType())){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"上级佣金类型设置有误");
        }

        // One timestamp serves both creation and update, so a new row gets equal create and update
        // times.
        long currentTime = Instant.now().toEpochMilli();
        CommunityCommissionVO communityCommissionVO = new CommunityCommissionVO();

        // An existing row keeps its id, creator and creation time; a missing row gets a fresh
        // random id and creation fields before the shared updates below.
        GGoodsCommunityCommission commission = commissionDao.getCommissionByIds(goodId,skuId);
        if (commission == null) {
            commission = new GGoodsCommunityCommission();
            commission.setId(IdGenUtil.getInstance().getRandomId());
            commission.setGoodId(goodId);
            commission.setSkuId(skuId);
            commission.setCreateTime(currentTime);
            commission.setCreateUser(dto.getUserId());
        }
        commission.setOperatorType(dto.getOperatorType());
        commission.setStoreCmmType(dto.getStoreCmmType());
        commission.setVipType(dto.getVipType());
        commission.setParentType(dto.getParentType());

        // Each raw string is handed to CommissionCommonService together with its type code, which
        // produces the stored BigDecimal for that role.
        BigDecimal operatorCommission = CommissionCommonService.getCommissionOrRate(dto.getOperatorCommissionStr(), dto.getOperatorType());
        BigDecimal storeCommission = CommissionCommonService.getCommissionOrRate(dto.getStoreCommissionStr(),dto.getStoreCmmType());
        BigDecimal vipCommission = CommissionCommonService.getCommissionOrRate(dto.getVipCommissionStr(), dto.getVipType());
        BigDecimal parentCommission = CommissionCommonService.getCommissionOrRate(dto.getParentCommissionStr(), dto.getParentType());

        commission.setOperatorType(dto.getOperatorType());
        commission.setOperatorCommission(operatorCommission);
        commission.setStoreCmmType(dto.getStoreCmmType());
        commission.setStoreCommission(storeCommission);
        commission.setVipType(dto.getVipType());
        commission.setVipCommission(vipCommission);
        commission.setParentType(dto.getParentType());
        commission.setParentCommission(parentCommission);
        commission.setUpdateTime(currentTime);
        commission.setUpdateUser(dto.getUserId());
        // Every save resets the good-level commission and the recommend commission to the MONEY
        // type with zero amounts, whatever they held before.
        commission.setType(GoodCommissionType.MONEY.getCode());
        commission.setJustCommission(BigDecimal.ZERO);
        commission.setRecommendType(GoodCommissionType.MONEY.getCode());
        commission.setRecommendCommission(BigDecimal.ZERO);

        //校验商品价格比佣金大，才允许保存
        BigDecimal totalCm = CommissionCommonService.calculateTotalCommission(new BigDecimal[] {
                operatorCommission, storeCommission, vipCommission, parentCommission});

        // SKU records compare against the SKU's group price and good-level records against the
        // good's. A null price counts as zero, so any positive total then fails the check.
        BigDecimal groupPrice = BigDecimal.ZERO;
        if(goodId != skuId) {
            GGoodsSku sku = skuDao.getSku(goodId,skuId);
            if(sku == null) {
                throw new ApiException(CodeEnums.SYS_BIZ_ERR.getCode()," 未找到相关的sku ");
            }
            groupPrice = sku.getGroupPrice() != null ? sku.getGroupPrice() : BigDecimal.ZERO;

        } else {
            groupPrice = goodsVO.getGroupPrice() != null ? goodsVO.getGroupPrice() : BigDecimal.ZERO;
        }

        // Equality passes: a group price of 10 against a computed total of 10 saves, while a total
        // of 10.01 throws.
        if (groupPrice.compareTo(totalCm) < 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"推广费不能低于佣金设置总和");
        }

        commissionDao.save(commission);

        // The VO is filled from the saved entity, so it carries the ids and values just written.
        BeanCopyUtils.copyProperties(commission,communityCommissionVO);
        //更新缓存
        communityCache.remove(goodId);
        // Only this pair's key is evicted; other SKUs of the same good keep their cached VOs,
        // while the whole goodId entry of communityCache was removed above.
        goodSkuCommissionCache.remove(goodId+"_"+skuId);
        return communityCommissionVO;
    }


    /**
     * 验证输入是否是数字
     */
    private boolean validNumberic(String str) {
        // A string passes if it matches either pattern. Both patterns are anchored with ^ and $,
        // so find acts as a whole-string match. For example "15", "0", "0.5", "12." and ".00"
        // pass, while "05", "-1", "1e3" and " 5" fail. A null or blank string fails.
        boolean isPass = true;
        // 判断是否是正整数
        Pattern integerPattern = Pattern.compile("^[1-9]\\d*$");
        // 非负浮点数（正浮点数 + 0）
        Pattern floatPattern = Pattern.compile("^([1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*|0?\\.0+|0)$");
        if (StringUtils.isNotBlank(str)) {
            if (!integerPattern.matcher(str).find()) { // 判断它是浮点数
                if (!floatPattern.matcher(str).find()) {
                    isPass = false;
                }
            }
        } else {
            isPass = false;
        }
        return isPass;
    }
}
