/*
 * Validates and saves the three configurable commissions (operator center, group leader,
 * recommending leader) for a good or for one of its SKUs. The request's ids, commission strings
 * and type codes are checked first. Then the row for the good/SKU pair is loaded or created, the
 * store, VIP and parent commissions are fixed at zero in money type, and the total is checked
 * against the group price before saving. After the transaction commits, both commission caches for
 * the good are evicted, and the saved values are returned as a CommunityCommissionVO.
 */
package com.teldenor.goods.biz.parcel;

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
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
public class ParcelCommissionService {

    private static final Logger log = LoggerFactory.getLogger(ParcelCommissionService.class);
    /**
     * Commission rows per good id, kept for 10800 seconds; entries are only removed here, after
     * commit.
     */
    @CreateCache(name ="goods:commission:", expire = 10800, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, List<GGoodsCommunityCommission>> communityCache;

    /**
     * One commission view per good/SKU pair, keyed as goodId + "_" + skuId, for example "100_205".
     */
    @CreateCache(name ="goods:sku:rest:commission", expire = 10800, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<String, CommunityCommissionVO> goodSkuCommissionCache;

    @Autowired
    private GoodsSkuDao skuDao;

    @Autowired
    private GoodsCommunityCommissionDao commissionDao;

    @Autowired
    private GoodBaseService goodBaseService;

    @LogHandle(entities = GGoodsCommunityCommission.class,type = LogType.GOOD)
    @Transactional(rollbackFor =Exception.class)
    public CommunityCommissionVO addOrEditCommission(CommunityCommissionDTO dto){

        // isNumeric is false for null and empty strings, so a missing store id fails here as well
        // as a non-numeric one.
        if(!StringUtils.isNumeric(dto.getStoreId()))
            throw  new  ApiException(CodeEnums.PARA_ERR.getCode()," 店铺ID不能为空 ");

        if(StringUtils.isBlank(dto.getUserId()))
            throw  new  ApiException(CodeEnums.PARA_ERR.getCode()," 用户ID不能为空 ");

        if(!StringUtils.isNumeric(dto.getGoodId()))
            throw  new  ApiException(CodeEnums.PARA_ERR.getCode()," 商品ID有误 ");

        long goodId=Long.parseLong(dto.getGoodId());

        // A blank skuId means the commission belongs to the good itself, marked by skuId equal to
        // goodId.
        long skuId =StringUtils.isBlank(dto.getSkuId())?goodId :Long.parseLong(dto.getSkuId());

        GoodsVO goodsVO = goodBaseService.validGoodExist(dto.getGoodId());

        // Goods with SKUs enabled must set commission per SKU, so a good-level write is rejected.
        if(goodsVO.getIsSkued() ==1 && goodId == skuId)
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"商品已经开启规格，请在规格页面设置佣金");

        if(!validNumberic(dto.getJustCommissionStr()))
            throw  new  ApiException(CodeEnums.PARA_ERR.getCode(),"团长佣金设置有误 ");

        if(!validNumberic(dto.getRecommendCommissionStr()))
            throw  new  ApiException(CodeEnums.PARA_ERR.getCode(),"推荐团长佣金设置有误 ");

        if(!validNumberic(dto.getOperatorCommissionStr()))
            throw  new  ApiException(CodeEnums.PARA_ERR.getCode(),"运营中心佣金设置有误");

        if(!GoodCommissionType.checkCode(dto.getOperatorType()))
            throw  new  ApiException(CodeEnums.PARA_ERR.getCode(),"运营中心佣金类型设置有误");

        if(!GoodCommissionType.checkCode(dto.getType()))
            throw  new  ApiException(CodeEnums.PARA_ERR.getCode(),"团长佣金类型设置有误");

        if(!GoodCommissionType.checkCode(dto.getRecommendType()))
            throw  new  ApiException(CodeEnums.PARA_ERR.getCode(),"推荐团长佣金设置有误");

        // One timestamp in epoch milliseconds, used as the creation time when a new row is built.
        long  currentTime=Instant.now().toEpochMilli();
        CommunityCommissionVO communityCommissionVO =new CommunityCommissionVO();
        //  获取佣金设置
        GGoodsCommunityCommission commission =commissionDao.getCommissionByIds(goodId,skuId);
        // With no row for this pair, a new one gets a random id and both ids; an existing row
        // keeps its id and creation data.
        if(commission ==null){
            commission = new GGoodsCommunityCommission();
            commission.setId(IdGenUtil.getInstance().getRandomId());
            commission.setSkuId(skuId);
            commission.setGoodId(goodId);
            commission.setCreateTime(currentTime);
            commission.setCreateUser(dto.getUserId());
        }

        commission.setOperatorType(dto.getOperatorType());
        commission.setType(dto.getType());
        commission.setRecommendType(dto.getRecommendType());

        // Each amount comes from its string and its type code through the shared commission
        // helper.
        BigDecimal operatorCommission =CommissionCommonService.getCommissionOrRate(dto.getOperatorCommissionStr(),dto.getOperatorType());
        BigDecimal justComssion =CommissionCommonService.getCommissionOrRate(dto.getJustCommissionStr(),dto.getType());
        BigDecimal recommendCommission =CommissionCommonService.getCommissionOrRate(dto.getRecommendCommissionStr(),dto.getRecommendType());


        commission.setOperatorCommission(operatorCommission);
        commission.setJustCommission(justComssion);
        commission.setRecommendCommission(recommendCommission);
        commission.setOperatorType(dto.getOperatorType());
        commission.setType(dto.getType());
        commission.setRecommendType(dto.getRecommendType());
        // Store, VIP and parent commissions are not editable here and are always reset to zero in
        // money type.
        commission.setStoreCmmType(GoodCommissionType.MONEY.getCode());
        commission.setStoreCommission(BigDecimal.ZERO);
        commission.setVipType(GoodCommissionType.MONEY.getCode());
        commission.setVipCommission(BigDecimal.ZERO);
        commission.setParentType(GoodCommissionType.MONEY.getCode());
        commission.setParentCommission(BigDecimal.ZERO);


        // The group price checked below has to cover the total of the three configurable
        // commissions.
        BigDecimal totalCm =CommissionCommonService.calculateTotalCommission(new BigDecimal [] {operatorCommission,justComssion,recommendCommission});
        BigDecimal groupPrice =BigDecimal.ZERO;
        //  规格的价格和商品的佣金设置
        if(goodId !=skuId){
            // A SKU commission uses the SKU's group price; the SKU must exist under this good.
            GGoodsSku sku =skuDao.getSku(goodId,skuId);
            if(sku ==null)
                throw  new  ApiException(CodeEnums.SYS_BIZ_ERR.getCode(),"未找到相关的sku ");

            groupPrice =sku.getGroupPrice()!=null?sku.getGroupPrice():BigDecimal.ZERO;
        }else {
            // A missing group price counts as zero, so any positive commission total then fails
            // the check.
            groupPrice =goodsVO.getGroupPrice()!=null?goodsVO.getGroupPrice():BigDecimal.ZERO;
        }

        // Only a price strictly below the total is rejected: a total of 12 against a price of 10
        // fails, and 10 against 10 passes.
        if(groupPrice.compareTo(totalCm) <0)
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"推广费不能低于佣金设置总和 ");


        commissionDao.save(commission);

        // The view is copied from the saved row, so it holds the ids and values as stored.
        BeanCopyUtils.copyProperties(commission, communityCommissionVO);

        //  提交后更新缓存，以免提交前的读取把旧佣金再次缓存
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void afterCommit() {
                // Both the good-level list and this pair's view are evicted, so the next read
                // loads the new values.
                communityCache.remove(goodId);
                goodSkuCommissionCache.remove(goodId+"_"+skuId);
            }
        });

        return communityCommissionVO;
    }

    /**
     * Accepts non-negative decimals without sign or exponent, such as "12", "12.5", "12.", "0.05",
     * "0.00", ".0" and "0". It rejects blank input, "-1", "01" and "1e3".
     */
    private boolean validNumberic(String str) {
        return StringUtils.isNotBlank(str)?(
        Pattern.compile("^[1-9]\\d*$").matcher(str).find() || Pattern.compile("^([1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*|0?\\.0+|0)$").matcher(str).find()
        ):false;
    }

}
