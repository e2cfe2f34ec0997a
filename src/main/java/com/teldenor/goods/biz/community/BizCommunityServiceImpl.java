/*
 * Loads the community group-buy extensions for goods: sales-area filtering, commission amounts and
 * pickup notice text. queryGoodsExtend turns each listed good into a sku/store pair and fetches
 * all commission rows in one call through batchGoodExtend. It then keeps only goods whose sales
 * rules pass checkGoodsRule and fills their commissions from price or group price. goodExtend,
 * skuExtend and detailExtend enrich a single detail view with commission rows for one good and
 * store, and with pickup text from CommunityPickUpService. goodCheckExtend reuses the same rule
 * check for cart requests.
 */
package com.teldenor.goods.biz.community;

import com.google.common.collect.Lists;
import com.teldenor.common.biz.enumerate.BizTypeEnum;
import com.teldenor.common.biz.pojo.request.goods.query.CommunityByPageDTO;
import com.teldenor.common.biz.pojo.request.goods.query.CommunityGetCarDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GetCarGoodDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GoodsUpByPageDTO;
import com.teldenor.common.biz.pojo.request.goods.save.SkuStoreDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsDetailVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsSkuVO;
import com.teldenor.common.biz.pojo.response.goods.query.ViewGoodsUpVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunityDetailExtendVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunitySkuExtendVO;
import com.teldenor.common.biz.service.CommissionCommonService;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.goods.biz.Factory;
import com.teldenor.goods.biz.IBizGoodsService;
import com.teldenor.goods.persistence.po.community.GGoodsCommunityCommission;
import com.teldenor.goods.persistence.po.community.GGoodsCommunitySalesRules;
import com.teldenor.goods.persistence.po.standard.ViewGoodsUp;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 社区团购相关数据加载
 */
@Service(value = "bizCommunityService")
public class BizCommunityServiceImpl implements IBizGoodsService<CommunitySkuExtendVO, CommunityDetailExtendVO> {

    /**
     * Source of each good's sales rules; it is queried once per good on every checkGoodsRule call.
     */
    @Autowired
    private CommunitySalesRulesService communitySalesRulesService;
    /**
     * Supplies commission rows, either for one good and store or for a batch of sku/store pairs.
     */
    @Autowired
    private CommunityCommissionService communityCommissionService;
    /**
     * Builds the pickup notice text that detailExtend places in arrivalNotice.
     */
    @Autowired
    private CommunityPickUpService communityPickUpService;


    /**
     * Callers must pass a CommunityByPageDTO, or the cast below throws ClassCastException. A null
     * or empty viewGoodList gives an empty list. Output keeps the input order, minus goods
     * rejected by their sales rules.
     */
    @Override
    public List<ViewGoodsUpVO> queryGoodsExtend(GoodsUpByPageDTO dto, List<ViewGoodsUp> viewGoodList) {
        CommunityByPageDTO pageDto = (CommunityByPageDTO) dto;
        List<ViewGoodsUpVO> list = Lists.newArrayList();
        ViewGoodsUpVO vo = null;

        if (viewGoodList != null && viewGoodList.size() > 0) {
            //组装商品与店铺的对应关系
            List<SkuStoreDTO> skuStoreDTOS = viewGoodList.stream().map(viewGood -> {
                SkuStoreDTO skuStoreDTO = new SkuStoreDTO();
                skuStoreDTO.setSkuId(viewGood.getGoodId());
                // Parcel goods keep their own store id, while every other group uses the request's
                // store id, so the commission rows are looked up per store.
                skuStoreDTO.setStoreId(viewGood.getGoodGroup() == BizTypeEnum.PARCEL.getCode() ? viewGood.getStoreId() : dto.getStoreId());
                return skuStoreDTO;
            }).collect(Collectors.toList());
            //获取佣金相关
            Map<Long, CommunitySkuExtendVO> skuExtendMap = batchGoodExtend(skuStoreDTOS);

            // Each good triggers its own rule lookup, so the cost grows with the size of the page.
            for (ViewGoodsUp good : viewGoodList) {
                //校验规则
                if (checkGoodsRule(good.getGoodId(), pageDto.getProvince(), pageDto.getCity(), pageDto.getVillage())) {
                    vo = new ViewGoodsUpVO();
                    BeanCopyUtils.copyProperties(good, vo);
                    vo.setUsableQty(good.getUsableQty().intValue());
                    vo.setCurrentQty(good.getCurrentQty().intValue());
                    vo.setTotalQty(good.getTotalQty().intValue());

                    // Negative stock is shown as zero, for example a usable quantity of -3 becomes
                    // 0, while the current and total quantities are kept as they are.
                    if(vo.getUsableQty() < 0){
                        vo.setUsableQty(0);
                    }
                    CommunitySkuExtendVO skuExtendVO = skuExtendMap.get(good.getGoodId());

                    // Community goods take commission from their price, and every other group
                    // takes it from the group price.
                    BigDecimal commissionBase = BigDecimal.ZERO;
                    if (BizTypeEnum.COMMUNITY.getCode() == good.getGoodGroup()) {
                        commissionBase = good.getPrice();
                    } else {
                        commissionBase = good.getGroupPrice();
                    }
                    // Each amount combines the base with a type and rate through
                    // CommissionCommonService.calculation. The skuExtendVO is the one that
                    // batchGoodExtend stored under this good's id.
                    vo.setCommission(CommissionCommonService.calculation(commissionBase, skuExtendVO.getType(), skuExtendVO.getJustCommission()));
                    vo.setRecommendCommission(CommissionCommonService.calculation(commissionBase, skuExtendVO.getRecommendType(), skuExtendVO.getRecommendCommission()));
                    // The operator commission is filled only for parcel goods and stays unset for
                    // the rest.
                    if (good.getGoodGroup() == BizTypeEnum.PARCEL.getCode()) {
                        vo.setOperatorCommission(CommissionCommonService.calculation(commissionBase, skuExtendVO.getOperatorType(), skuExtendVO.getOperatorCommission()));
                    }
                    list.add(vo);
                }
            }
        }
        return list;
    }

    /**
     * 商品信息扩展
     * @param goodsDetail
     */
    @Override
    public void goodExtend(GoodsDetailVO<CommunityDetailExtendVO, CommunitySkuExtendVO> goodsDetail){
        // The detail is enriched only when exactly one commission row exists for the good and
        // store. With zero rows or several rows, the detail is left unchanged.
        // goodsDetail.getExtend() must already hold an object, because it is written into.
        List<GGoodsCommunityCommission> commissionList = communityCommissionService.getCommissionByGoodId(goodsDetail.getGoodId(), goodsDetail.getStoreId());
        if (commissionList != null && commissionList.size() == 1) {
            CommunityDetailExtendVO communityDetailExtendVO = goodsDetail.getExtend() ;
            communityDetailExtendVO.setRecommendType(commissionList.get(0).getRecommendType());
            // The copy fills every property whose name matches the extend object, including type,
            // justCommission and recommendCommission, which are read just below.
            BeanCopyUtils.copyProperties(commissionList.get(0), communityDetailExtendVO);

            BigDecimal commissionBase = BigDecimal.ZERO;
            if (BizTypeEnum.COMMUNITY.getCode() == goodsDetail.getGoodGroup()) {
                commissionBase = goodsDetail.getPrice();
            } else {
                commissionBase = goodsDetail.getGroupPrice();
            }
            goodsDetail.setCommission(CommissionCommonService.calculation(commissionBase, communityDetailExtendVO.getType(), communityDetailExtendVO.getJustCommission()));
            goodsDetail.setRecommendCommission(CommissionCommonService.calculation(commissionBase, communityDetailExtendVO.getRecommendType(), communityDetailExtendVO.getRecommendCommission()));
        }
    }

    /**
     * Returns a map keyed by skuId. A null result from the service gives an empty map. If two rows
     * share a skuId, the later row replaces the earlier one.
     */
    @Override
    public Map<Long, CommunitySkuExtendVO> batchGoodExtend(List<SkuStoreDTO> skuStoreDTOS) {
        List<GGoodsCommunityCommission> commissionList = communityCommissionService.getCommissionByBatch(skuStoreDTOS);

        CommunitySkuExtendVO communitySkuExtendVO = null;
        Map<Long, CommunitySkuExtendVO> map = new HashMap<>() ;
        if (commissionList != null) {
            for (GGoodsCommunityCommission commission : commissionList) {
                // A Factory is built for each row, so each map entry gets its own extend object.
                Factory<CommunitySkuExtendVO> factory = new Factory(new CommunityStockExtendCreator());
                communitySkuExtendVO = factory.getT();
                communitySkuExtendVO.setRecommendType(commission.getRecommendType());
                BeanCopyUtils.copyProperties(commission, communitySkuExtendVO);
                map.put(commission.getSkuId(), communitySkuExtendVO) ;
            }
        }
        return map;
    }

    /**
     * sku商品信息扩展
     * @param skuList
     * @param goodId
     */

    @Override
    public void skuExtend(List<GoodsSkuVO<CommunitySkuExtendVO>> skuList, Long goodId, Long storeId) {
        // Builds a skuId-to-row map from the commission rows of this good and store. Each sku then
        // gets an extend object filled from the row with its own skuId. On a duplicate skuId, the
        // last row wins.
        List<GGoodsCommunityCommission> commissionList = communityCommissionService.getCommissionByGoodId(goodId, storeId);
        Map<Long, GGoodsCommunityCommission> commissionMap = new HashMap<>() ;
        commissionList.stream().forEach(commission -> {
            commissionMap.put(commission.getSkuId(), commission);
        });

        CommunitySkuExtendVO communitySkuExtend = null;
        GGoodsCommunityCommission goodsCommunityCommission = null;
        Factory<CommunitySkuExtendVO> factory = new Factory(new CommunityStockExtendCreator());

        for (GoodsSkuVO sku : skuList) {
            communitySkuExtend = factory.getT();
            goodsCommunityCommission = commissionMap.get(sku.getSkuId());
            BeanCopyUtils.copyProperties(goodsCommunityCommission, communitySkuExtend);
            communitySkuExtend.setRecommendType(goodsCommunityCommission.getRecommendType());
            sku.setExtend(communitySkuExtend);

        }
    }

    /**
     * 商品详情扩展信息（提货时间）
     * @param goodId
     * @return
     */
    @Override
    public CommunityDetailExtendVO detailExtend(Long goodId, Long storeId){

        // Only arrivalNotice is set here; the other fields keep whatever
        // CommunityDetailExtendCreator gives them.
        Factory<CommunityDetailExtendVO> factory = new Factory(new CommunityDetailExtendCreator());
        CommunityDetailExtendVO communityDetailExtendVO = factory.getT() ;

        // 关于提货时间
        //商品获取提货时间，则规则保存到redis，减少查询次数
        communityDetailExtendVO.setArrivalNotice(communityPickUpService.getPickUp(goodId, storeId));
        return communityDetailExtendVO;
    }

    @Override
    public boolean goodCheckExtend(GetCarGoodDTO dto, Long goodId) {
        // The request must be a CommunityGetCarDTO, so a cart item passes exactly the same area
        // rules as the page listing.
        CommunityGetCarDTO communityDto = (CommunityGetCarDTO) dto;
        return checkGoodsRule(goodId, communityDto.getProvince(), communityDto.getCity(), communityDto.getVillage());
    }


    /*
     * 只要有一条规则不满足，就认为商品不可售【return false】
     *   类型1：省/市规则；类型4：小区规则
     *   白名单：必须命中规则值；非白名单：命中规则值即不可售
     */
    private boolean checkGoodsRule(long goodsId, String province, String city, String village) {

        //1、规则表中获取商品的销售规则
        List<GGoodsCommunitySalesRules> rules = communitySalesRulesService.getRuleByGoodId(goodsId) ;

        //遍历规则进行可售不可售检查。 空规则认为通过
        for (GGoodsCommunitySalesRules rule : rules) {
            // Type 1 matches the province or the city against the comma list. A white rule
            // (isWhite 1) needs a hit, and any other rule with isWhite 0 forbids one. For example,
            // value "A,B" with province "A" passes a white rule and fails a non-white one. Types
            // other than 1 and 4 are ignored, and an empty rule list passes.
            switch (rule.getType()) {
                case 1:
                    String[] cityArr = rule.getValue().split(",");
                    boolean flag = Arrays.asList(cityArr).contains(province) || Arrays.asList(cityArr).contains(city);
                    if(rule.getIsWhite() == 1 && !flag){
                        return false;
                    }
                    if(rule.getIsWhite() == 0 && flag){
                        return false;
                    }
                    break;
                case 4:
                    // Type 4 rules are checked against the village alone, through checkRule.
                    boolean flag2 = checkRule(rule, village);
                    if(!flag2){
                        return false;
                    }
                    break;
            }


        }
        return true;
    }

    /**
     * Splits the rule value on commas and needs an exact string match, so "A, B" yields " B", and
     * "B" does not match it. isWhite values other than 0 and 1 always pass.
     */
    private boolean checkRule(GGoodsCommunitySalesRules rule, String param) {
        String[] value = rule.getValue().split(",");
        boolean matched = Arrays.asList(value).contains(param);
        if (rule.getIsWhite() == 1 && !matched) {
            return false;
        }
        if (rule.getIsWhite() == 0 && matched) {
            return false;
        }
        return true;
    }
}
