/*
 * Connects this service to a remote goods platform through a Feign client that exchanges protobuf
 * messages. It reads good detail, cart items, stock, recommendations and coupon codes, and turns
 * them into local view objects; it also forwards stock operations and view counts. Prices and
 * commissions are rescaled to two decimals. When the platform sends no commission extension, a
 * default commission record from CommunityCommissionService is applied to the group price or the
 * extension fee. View counts collect in a concurrent map filled by updateSubjectGoodViewAsync, and
 * a fixed-rate task started after injection drains it through updateGoodsViewCountByCache and
 * updateSubjectGoodsViewCount. reduce wraps one item into a list and hands it to lockStockByList,
 * which builds the request with buildLockStockByListRequestDTO.
 */
package com.teldenor.goods.biz.subject;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.protobuf.ProtocolStringList;
import com.hs.productservice.api.kdb.proto.getdetailbyid.ProductServiceApiKdbGetDetailById;
import com.hs.productservice.api.kdb.proto.getdetailbyidlist.ProductServiceApiKdbGetDetailByIdList;
import com.hs.productservice.api.kdb.proto.getsubjectcode.ProductServiceApiKdbSubjectCode;
import com.hs.productservice.api.proto.getrecommends.ProductServiceApiGetRecommends;
import com.hs.productservice.api.proto.getstockbyid.ProductServiceApiGetStockById;
import com.hs.productservice.api.proto.lockuserstock.ProductServiceApiStockService;
import com.hs.productservice.api.proto.updategoodsviewcount.ProductServiceApiUpdateGoodsViewCount;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.enumerate.goods.GoodStockOperateEnum;
import com.teldenor.common.biz.enumerate.goods.GoodTypeEnum;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.pojo.request.GetByIdDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GetCarGoodDTO;
import com.teldenor.common.biz.pojo.request.goods.save.GoodViewCountDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockByListDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.subject.SubjectCouponDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.subject.SubjectReduceStockDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodCarVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodTagVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsDetailVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsKDBSpecVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsRecommendVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsSkuVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsSpecKDBGroupVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsStockVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunityDetailExtendVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunitySkuExtendVO;
import com.teldenor.common.biz.pojo.response.goods.subject.SubjectCouponVO;
import com.teldenor.common.biz.service.CommissionCommonService;
import com.teldenor.common.biz.service.GoodCommonService;
import com.teldenor.common.biz.utils.LDateUtils;
import com.teldenor.common.biz.utils.ProtoBufMessageUtils;
import com.teldenor.goods.biz.community.CommunityCommissionService;
import com.teldenor.goods.persistence.po.community.GGoodsCommunityCommission;
import com.teldenor.goods.platform.feign.GoodSubjectPlatformFeign;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @Description: 中台课商品服务类
 */
@Service
public class SubjectGoodPlatformService<D, S> {
    private static final Logger log = LoggerFactory.getLogger(SubjectGoodPlatformService.class);

    /**
     * Client for every remote call in this class; each caller compares the response status with
     * CodeEnums.SUCCESS before reading any data, and what happens on failure (throw, false, empty
     * result or log only) differs per method.
     */
    @Autowired
    private GoodSubjectPlatformFeign goodSubjectPlatformFeign;
    /**
     * Supplies the default commission record used by getDetailById and getGetGoodDetailMap
     * whenever the platform response carries no commission extension.
     */
    @Autowired
    private CommunityCommissionService communityCommissionService;
    /**
     * Stores the coupon codes returned by getSubjectCoupons locally after a successful fetch.
     */
    @Autowired
    private GoodsSubjectCouponService goodsSubjectCouponService;
    /**
     * Shared scheduler on which initAndschedule registers the periodic view count flush.
     */
    @Autowired
    ScheduledExecutorService schedulePool;

    /**
     * Pending view counts keyed "goodId-skuId". Request threads add to it through merge and the
     * scheduled flush removes entries, so it must be a concurrent map; it is created in
     * initAndschedule before the first flush runs.
     */
    private Map<String, AtomicInteger> viewCountMap;

    /**
     * 初始化，启动scheduled
     */
    @PostConstruct
    public void initAndschedule(){
        viewCountMap = Maps.newConcurrentMap();
        // The map must exist before the first run, because the task starts with no delay and then
        // repeats every 15 seconds on the shared pool. An exception that escaped a run would stop
        // all later runs, so it is caught here.
        schedulePool.scheduleAtFixedRate(()->{
            try {
                updateGoodsViewCountByCache();
            } catch (Exception e) {
                log.warn(">>>>> KDB批量更新浏览次数失败 <<<<<", e);
            }
        }, 0, 15, TimeUnit.SECONDS);
    }

    /**
     * KDB 查询商品详情
     * @param id
     * @return
     */
    public GoodsDetailVO<D,S> getDetailById(Long id) {
        // A null id returns null without any remote call. Callers must therefore handle a null
        // result as well as the ApiException thrown on a failed response.
        if (id == null) {
            log.warn("商品基本信息查询失败，id={}", id);
            return null;
        }
        // 1.调用KDB接口
        ProductServiceApiKdbGetDetailById.GetDetailByIdResponse platFormGoodDetail
                = goodSubjectPlatformFeign.getDetailById(buildGetDetailByIdRequest(id));
        // Any non-success status throws PLATFORM_SERVICE_SYS_BIZ_ERR, and the platform's message
        // is embedded in the user-facing text.
        if (platFormGoodDetail.getStatus() != CodeEnums.SUCCESS.getCode().intValue()) {
            log.warn("查询中台课代表商品详情失败, id:{},response:{}", id, platFormGoodDetail != null ? platFormGoodDetail.getMsg() : null);
            throw new ApiException(CodeEnums.PLATFORM_SERVICE_SYS_BIZ_ERR.getCode(), "查询商品详情遇到点小问题哦【"+platFormGoodDetail.getMsg()+"】，请稍后再试~");
        }
        // 2.若调用成功，则进行数据转换
        ProductServiceApiKdbGetDetailById.GoodsDetailVO pDetailVO = platFormGoodDetail.getData();
        // A protobuf message with no fields set prints as an empty string, so a blank toString
        // means the platform returned no detail data; this case yields null instead of an
        // exception.
        if (StringUtils.isBlank(pDetailVO.toString())) {
            log.warn("查询中台课代表商品详情查询为空, id:{}", id);
            return null;
        }
        // A null from the converter is treated as a hard failure and becomes an ApiException,
        // unlike the empty-data case above, which returns null.
        GoodsDetailVO detailVO = ProtoBufMessageUtils.MessageConvert(pDetailVO, GoodsDetailVO.class);
        if (detailVO == null) {
            log.warn("ProBuf消息转换异常,pDetailVO:{}", pDetailVO.toString());
            throw new ApiException(CodeEnums.ERROR.getCode(), "查询详情失败,遇到一点小问题,请稍后再尝试哦～");
        }
        log.info(">>>>> 中台课代表商品详情 id:{}, 结果:{} <<<<<", id, pDetailVO != null ? pDetailVO.toString() : null);
        // 3.转换spu的多规格信息
        if (!CollectionUtils.isEmpty(pDetailVO.getSpecGroupListList())) {
            List<GoodsSpecKDBGroupVO> skuGroupList = Lists.newArrayList();
            pDetailVO.getSpecGroupListList().stream().forEach(pSpecGroupVO -> {
                GoodsSpecKDBGroupVO specGroupVO = new GoodsSpecKDBGroupVO();
                specGroupVO.setId(String.valueOf(pSpecGroupVO.getSpecTypeId()));
                specGroupVO.setName(pSpecGroupVO.getName());
                List<GoodsKDBSpecVO> specList = pSpecGroupVO.getSpecListList().stream().map(pSpec -> {
                    GoodsKDBSpecVO kdbSpecVO = new GoodsKDBSpecVO();
                    kdbSpecVO.setIcon(pSpec.getImage());
                    kdbSpecVO.setSubId(String.valueOf(pSpec.getId()));
                    kdbSpecVO.setSubName(pSpec.getValue());
                    return kdbSpecVO;
                }).filter(spec -> spec != null).collect(Collectors.toList());
                specGroupVO.setChildren(specList);
                skuGroupList.add(specGroupVO);
            });
            detailVO.setSkuGroupList(skuGroupList);
        }
        // 金额数据转换
        detailVO.setOriginalPrice(GoodCommonService.getBigDecimalVal(pDetailVO.getOriginalPrice(), 2));
        detailVO.setPrice(GoodCommonService.getBigDecimalVal(pDetailVO.getPrice(), 2));
        detailVO.setCostPrice(GoodCommonService.getBigDecimalVal(pDetailVO.getCostPrice(), 2));
        detailVO.setGroupPrice(GoodCommonService.getBigDecimalVal(pDetailVO.getExtensionFee(), 2));
        ProductServiceApiKdbGetDetailById.CommunityDetailExtendVO platFormExtend = pDetailVO.getExtend();
        // 商品分销分佣
        if (platFormExtend != null && StringUtils.isNotBlank(platFormExtend.toString())) {
            BigDecimal operVal = GoodCommonService.getBigDecimalVal(platFormExtend.getOperatorCommission(), 2);
            BigDecimal storeVal = GoodCommonService.getBigDecimalVal(platFormExtend.getStoreCommission(), 2);
            BigDecimal vipVal = GoodCommonService.getBigDecimalVal(platFormExtend.getVipCommission(), 2);
            BigDecimal parentVal = GoodCommonService.getBigDecimalVal(platFormExtend.getParentCommission(), 2);
            detailVO.setOperatorCommission(operVal);
            detailVO.setStoreCommission(storeVal);
            detailVO.setVipCommission(vipVal);
            detailVO.setParentCommission(parentVal);
            CommunityDetailExtendVO communityDetailExtendVO = new CommunityDetailExtendVO();
            communityDetailExtendVO.setOperatorCommission(operVal);
            communityDetailExtendVO.setOperatorType(platFormExtend.getOperatorType());
            communityDetailExtendVO.setStoreCommission(storeVal);
            communityDetailExtendVO.setStoreCmmType(platFormExtend.getStoreCmmType());
            communityDetailExtendVO.setVipCommission(vipVal);
            communityDetailExtendVO.setVipType(platFormExtend.getVipType());
            communityDetailExtendVO.setParentCommission(parentVal);
            communityDetailExtendVO.setParentType(platFormExtend.getParentType());
            detailVO.setExtend(communityDetailExtendVO);
        } else {
            // Without an extension, the default commission for the good and store is loaded, and
            // missing amounts count as zero. The detail's commissions are computed by
            // CommissionCommonService.calculation from group price, type and configured value,
            // while the extend keeps the raw configured values, so the two sets can differ.
            GGoodsCommunityCommission defaultCommission = communityCommissionService.getDefaultCommission(detailVO.getGoodId(), detailVO.getStoreId());
            BigDecimal operVal = defaultCommission.getOperatorCommission() != null ? defaultCommission.getOperatorCommission() : BigDecimal.ZERO;
            BigDecimal storeVal = defaultCommission.getStoreCommission() != null ? defaultCommission.getStoreCommission() : BigDecimal.ZERO;
            BigDecimal vipVal = defaultCommission.getVipCommission() != null ? defaultCommission.getVipCommission() : BigDecimal.ZERO;
            BigDecimal parentVal = defaultCommission.getParentCommission() != null ? defaultCommission.getParentCommission() : BigDecimal.ZERO;
            // 默认值
            BigDecimal operCms = CommissionCommonService.calculation(detailVO.getGroupPrice(), defaultCommission.getOperatorType(), operVal);
            BigDecimal storeCms = CommissionCommonService.calculation(detailVO.getGroupPrice(), defaultCommission.getStoreCmmType(), storeVal);
            BigDecimal vipCms = CommissionCommonService.calculation(detailVO.getGroupPrice(), defaultCommission.getVipType(), vipVal);
            BigDecimal parentCms = CommissionCommonService.calculation(detailVO.getGroupPrice(), defaultCommission.getParentType(), parentVal);

            detailVO.setOperatorCommission(operCms);
            detailVO.setStoreCommission(storeCms);
            detailVO.setParentCommission(parentCms);
            detailVO.setVipCommission(vipCms);
            CommunityDetailExtendVO communityDetailExtendVO = new CommunityDetailExtendVO();
            communityDetailExtendVO.setOperatorType(defaultCommission.getOperatorType());
            communityDetailExtendVO.setStoreCmmType(defaultCommission.getStoreCmmType());
            communityDetailExtendVO.setVipType(defaultCommission.getVipType());
            communityDetailExtendVO.setParentType(defaultCommission.getParentType());
            communityDetailExtendVO.setOperatorCommission(operVal);
            communityDetailExtendVO.setStoreCommission(storeVal);
            communityDetailExtendVO.setVipCommission(vipVal);
            communityDetailExtendVO.setParentCommission(parentVal);
            detailVO.setExtend(communityDetailExtendVO);
        }
        // 展示时间、销售时间
        long goodShowBeginTime = LDateUtils.convertMillSec(pDetailVO.getGoodsShowBeginTime(), "yyyyMMddHHmmss");
        long goodShowEndTime = LDateUtils.convertMillSec(pDetailVO.getGoodsShowEndTime(), "yyyyMMddHHmmss");
        long goodSaleBeginTime = LDateUtils.convertMillSec(pDetailVO.getGoodsSalesBeginTime(), "yyyyMMddHHmmss");
        long goodSaleEndTime = LDateUtils.convertMillSec(pDetailVO.getGoodsSalesEndTime(), "yyyyMMddHHmmss");
        detailVO.setGoodsShowBeginTime(goodShowBeginTime);
        detailVO.setGoodsShowEndTime(goodShowEndTime);
        detailVO.setGoodsSalesBeginTime(goodSaleBeginTime);
        detailVO.setGoodsSalesEndTime(goodSaleEndTime);
        // 商品视频和详情图
        ProtocolStringList videos = pDetailVO.getVideosList();
        detailVO.setVideos(videos);
        ProtocolStringList detailImgs = pDetailVO.getDetailImagesList();
        detailVO.setDetailImages(detailImgs);
        // 商品标签转换
        List<GoodTagVO> goodTagVOS = convertGoodTags(pDetailVO.getTagShowVOListList());
        detailVO.setTagShowVOList(goodTagVOS);
        // Each SKU is converted on its own, and SKUs whose conversion returns null are left out
        // without an error, unlike the detail itself.
        List<GoodsSkuVO> skuList = pDetailVO.getSkuListList().stream().map(pSku -> ProtoBufMessageUtils.MessageConvert(pSku, GoodsSkuVO.class))
                .filter(sku -> sku != null).collect(Collectors.toList());
        detailVO.setSkuList(skuList);
        // The displayed sales count is twice the sold quantity (total minus usable) plus the real
        // sales count when it is positive, otherwise the good id's last two digits. Example: total
        // 100, usable 70, no sales count and good id 12345 give 30*2 + 45 = 105.
        int showSaleCount = (detailVO.getTotalQty() - detailVO.getUsableQty() ) * 2 +
                (detailVO.getSalesCount() != null && detailVO.getSalesCount() > 0 ? detailVO.getSalesCount() : getLast2Num(String.valueOf(detailVO.getGoodId())));
        detailVO.setShowSaleCount(showSaleCount);
        return detailVO;
    }

    /**
     * Returns the last two digits (or the only digit) of a numeric string as an int. "12345" gives
     * 45 and "7" gives 7, while a non-numeric or empty string, such as a negative id with its
     * minus sign, gives 0.
     */
    private Integer getLast2Num(String goodId) {
        if (!StringUtils.isNumeric(goodId))
        {
            return 0;
        }
        String numStr = goodId.substring(Math.max(0, goodId.length() - 2));
        return StringUtils.isNumeric(numStr) ? Integer.parseInt(numStr) : 0;
    }
    /**
     * 构建查询商品详情请求参数
     * @return
     */
    private ProductServiceApiKdbGetDetailById.GetDetailByIdRequest buildGetDetailByIdRequest(long id) {
        return ProductServiceApiKdbGetDetailById.GetDetailByIdRequest.newBuilder().setId(id).build();
    }

    /**
     * 转换商品标签信息
     * @param platFormGoodTags
     * @return
     */
    private List<GoodTagVO> convertGoodTags(List<ProductServiceApiKdbGetDetailById.GoodTagVO> platFormGoodTags) {
        // Null or empty input gives a new empty list. Otherwise each platform tag is copied field
        // by field: tag id, description, enable flag, name, sort and icon.
        List<GoodTagVO> goodTagVOS = !CollectionUtils.isEmpty(platFormGoodTags) ? platFormGoodTags.stream().map(t -> {
            GoodTagVO tagVO = new GoodTagVO();
            tagVO.setId(t.getTagId());
            tagVO.setDescribe(t.getDescribe());
            tagVO.setIsEnable(t.getIsEnable());
            tagVO.setName(t.getName());
            tagVO.setSort(t.getSort());
            tagVO.setIcon(t.getIcon());
            return tagVO;
        }).collect(Collectors.toList()) : Lists.newArrayList();
        return goodTagVOS;
    }

    /**
     * 中台课，查询购物车商品信息
     * @param dto
     * @return
     */
    public Map<Long, GoodCarVO<S>> getGetGoodDetailMap(GetCarGoodDTO dto) {
        // The result is keyed by the ids in the platform's data map, not by the request. Entries
        // that fail conversion are missing from it, so callers must expect absent keys.
        Map<Long,GoodCarVO<S>> dataMap = Maps.newHashMap();
        // 1.查询KDB，若请求失败，抛异常
        ProductServiceApiKdbGetDetailByIdList.GetDetailByIdListRequest platformDTO = buildGetDetailByIdList(dto);
        ProductServiceApiKdbGetDetailByIdList.GetDetailByIdListResponse detailListRsp = goodSubjectPlatformFeign.getDetailByIdList(platformDTO);
        // A failed batch query throws instead of returning a partial map.
        if (detailListRsp.getStatus() != CodeEnums.SUCCESS.getCode().intValue()) {
            // 直接抛异常
            log.warn("查询中台课代表商品信息集合失败, dto:{},response:{}", dto.toString(), detailListRsp != null ? detailListRsp.getMsg() : null);
            throw new ApiException(CodeEnums.PLATFORM_SERVICE_SYS_BIZ_ERR.getCode(), "查询商品信息遇到点小问题哦【"+detailListRsp.getMsg()+"】，请稍后再试~");
        }
        Map<Long, ProductServiceApiKdbGetDetailByIdList.GoodCarVO> detailMap = detailListRsp.getDataMap();
        if (!CollectionUtils.isEmpty(detailMap)) {
            detailMap.forEach((id, pCarVO) -> {
                // A failed conversion only skips this entry, because return leaves the lambda and
                // not the method.
                GoodCarVO kdbCar = ProtoBufMessageUtils.MessageConvert(pCarVO, GoodCarVO.class);
                if (kdbCar == null) {
                    log.warn("ProBuf消息转换异常,Kdb Car VO:{}", pCarVO.toString());
                    return;
                }
                // Prices from the converter are replaced with two-decimal values. The extension
                // fee is also kept as a local, because it is the base for the default commission
                // below.
                BigDecimal price = GoodCommonService.getBigDecimalVal(pCarVO.getPrice(), 2);
                BigDecimal costPrice = GoodCommonService.getBigDecimalVal(pCarVO.getCostPrice(), 2);
                BigDecimal extendFee = GoodCommonService.getBigDecimalVal(pCarVO.getExtensionFee(), 2);
                BigDecimal originalPrice = GoodCommonService.getBigDecimalVal(pCarVO.getOriginalPrice(), 2);
                kdbCar.setPrice(price);
                kdbCar.setOriginalPrice(originalPrice);
                kdbCar.setCostPrice(costPrice);
                kdbCar.setExtensionFee(extendFee);
                ProductServiceApiKdbGetDetailByIdList.CommunitySkuExtendVO platExtendVO = pCarVO.getExtend();
                CommunitySkuExtendVO extendVO = new CommunitySkuExtendVO();
                // With a non-empty platform extension, each of the four commissions is set to the
                // same value on the cart item and on its extend object, and the platform's type
                // codes are copied.
                if (platExtendVO != null && StringUtils.isNotBlank(platExtendVO.toString())) {
                    BigDecimal storeVal = GoodCommonService.getBigDecimalVal(platExtendVO.getStoreCommission(), 2);
                    BigDecimal operVal = GoodCommonService.getBigDecimalVal(platExtendVO.getOperatorCommission(), 2);
                    BigDecimal vipVal = GoodCommonService.getBigDecimalVal(platExtendVO.getVipCommission(), 2);
                    BigDecimal parentVal = GoodCommonService.getBigDecimalVal(platExtendVO.getParentCommission(), 2);

                    extendVO.setStoreCommission(storeVal);
                    kdbCar.setStoreCommission(storeVal);
                    extendVO.setStoreCmmType(platExtendVO.getStoreCmmType());
                    extendVO.setOperatorCommission(operVal);
                    kdbCar.setOperatorCommission(operVal);
                    extendVO.setOperatorType(platExtendVO.getOperatorType());
                    extendVO.setVipCommission(vipVal);
                    kdbCar.setVipCommission(vipVal);
                    extendVO.setVipType(platExtendVO.getVipType());
                    extendVO.setParentCommission(parentVal);
                    kdbCar.setParentCommission(parentVal);
                    extendVO.setParentType(platExtendVO.getParentType());
                } else {
                    // The default commission is applied to the extension fee. The cart item gets
                    // the computed amounts, while the extend object keeps the raw configured
                    // values and types, matching how getDetailById fills its extend.
                    GGoodsCommunityCommission defaultCommission = communityCommissionService.getDefaultCommission(pCarVO.getGoodId(), pCarVO.getStoreId());
                    BigDecimal parentVal = defaultCommission.getParentCommission() != null ? defaultCommission.getParentCommission() : BigDecimal.ZERO;
                    BigDecimal vipVal = defaultCommission.getVipCommission() != null ? defaultCommission.getVipCommission() : BigDecimal.ZERO;
                    BigDecimal storeVal = defaultCommission.getStoreCommission() != null ? defaultCommission.getStoreCommission() : BigDecimal.ZERO;
                    BigDecimal operVal = defaultCommission.getOperatorCommission() != null ? defaultCommission.getOperatorCommission() : BigDecimal.ZERO;

                    // 默认值
                    BigDecimal operCms = CommissionCommonService.calculation(extendFee, defaultCommission.getOperatorType(), operVal);
                    BigDecimal storeCms = CommissionCommonService.calculation(extendFee, defaultCommission.getStoreCmmType(), storeVal);
                    BigDecimal vipCms = CommissionCommonService.calculation(extendFee, defaultCommission.getVipType(), vipVal);
                    BigDecimal parentCms = CommissionCommonService.calculation(extendFee, defaultCommission.getParentType(), parentVal);
                    extendVO.setOperatorCommission(operVal);
                    kdbCar.setOperatorCommission(operCms);
                    extendVO.setOperatorType(defaultCommission.getOperatorType());
                    extendVO.setStoreCommission(storeVal);
                    kdbCar.setStoreCommission(storeCms);
                    extendVO.setStoreCmmType(defaultCommission.getStoreCmmType());
                    extendVO.setParentCommission(parentVal);
                    kdbCar.setParentCommission(parentCms);
                    extendVO.setParentType(defaultCommission.getParentType());
                    extendVO.setVipCommission(vipVal);
                    kdbCar.setVipCommission(vipCms);
                    extendVO.setVipType(defaultCommission.getVipType());
                }
                kdbCar.setExtend(extendVO);
                dataMap.put(id, kdbCar);
            });
        }
        return dataMap;
    }

    /**
     * 构建KDB接口请求参数
     * @param dto
     * @return
     */
    private ProductServiceApiKdbGetDetailByIdList.GetDetailByIdListRequest buildGetDetailByIdList(GetCarGoodDTO dto) {
        // A missing mode becomes 1.
        ProductServiceApiKdbGetDetailByIdList.GetDetailByIdListRequest.Builder builder = ProductServiceApiKdbGetDetailByIdList.GetDetailByIdListRequest.newBuilder();
        builder.setMode(dto.getMode() != null ? dto.getMode().intValue() : 1);
        List<ProductServiceApiKdbGetDetailByIdList.GoodIdVO> pGoodIdVOs = Lists.newArrayList();
        if (!CollectionUtils.isEmpty(dto.getGoods())) {
            // Goods lacking a good id or a group are dropped silently. A missing SKU id falls back
            // to the good id, the same rule used for stock and view counts elsewhere in this
            // class.
            dto.getGoods().stream().filter(g->g.getGoodId() != null).filter(g->g.getGoodGroup() != null).forEach(g->{
                ProductServiceApiKdbGetDetailByIdList.GoodIdVO pGoodIdVO = ProductServiceApiKdbGetDetailByIdList.GoodIdVO.newBuilder()
                        .setGoodId(g.getGoodId())
                        .setSkuId(g.getSkuId() != null ? g.getSkuId() : g.getGoodId())
                        .setGroup(g.getGoodGroup())
                        .build();
                pGoodIdVOs.add(pGoodIdVO);
            });
        }
        // A null or empty goods list, or one where every item was filtered out, ends here with
        // PARA_ERR.
        if (pGoodIdVOs.size() == 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "KDB请至少包含一个商品信息查询");
        }
        builder.addAllGoods(pGoodIdVOs);
        return builder.build();
    }

    /**
     * 中台课扣库存
     * @param dto
     * @return
     */
    public boolean reduce(SubjectReduceStockDTO dto) {
        // The order id, good id, SKU id, type and count are all required. The type is only
        // validated against GoodTypeEnum and is not sent to the platform.
        if (StringUtils.isBlank(dto.getOrderId())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "订单ID不能为空哦");
        }
        if (dto.getGoodId() == null || dto.getSkuId() == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品ID或SKUID不能为空哦");
        }
        if (!GoodTypeEnum.checkCode(dto.getType())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品类型有误");
        }
        if (dto.getNum() == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "数量不能为空");
        }
        // The single item is sent as a one-element list with operation USER_ADD. The order id is
        // set both on the list and on the item, and the boolean from lockStockByList is returned
        // unchanged.
        LockUserStockByListDTO listDTO = new LockUserStockByListDTO();

        listDTO.setOrderId(dto.getOrderId());
        List<LockUserStockDTO> lockUserStockDTOS = Lists.newArrayList();
        LockUserStockDTO lockUserStockDTO = new LockUserStockDTO();
        lockUserStockDTO.setStockOperate(GoodStockOperateEnum.USER_ADD);
        lockUserStockDTO.setSkuId(dto.getSkuId());
        lockUserStockDTO.setOrderId(dto.getOrderId());
        lockUserStockDTO.setGoodId(dto.getGoodId());
        lockUserStockDTO.setNum(dto.getNum());
        lockUserStockDTOS.add(lockUserStockDTO);
        listDTO.setList(lockUserStockDTOS);
        return lockStockByList(listDTO);
    }

    /**
     * KDB 批量操作中台库存
     * @param dto
     * @return
     */
    public boolean lockStockByList(LockUserStockByListDTO dto) {
        // Building the request can throw ApiException for an invalid item. A non-success response
        // returns false instead of throwing, and a success that still carries a message is logged
        // as a warning but returns true.
        ProductServiceApiStockService.LockStockByListRequestDto pDTO = buildLockStockByListRequestDTO(dto);
        log.info(">>>>> KDB 中台库存操作参数:{} <<<<<", pDTO.toString());
        ProductServiceApiStockService.LockStockByListResponseJsonResult lockStockRst = goodSubjectPlatformFeign.lockUserStockByList(pDTO);
        if (lockStockRst.getStatus() != CodeEnums.SUCCESS.getCode().intValue()) {
            log.warn(">>>>KDB请求中台库存操作失败, dto:{},response:{}<<<<", dto.toString(), lockStockRst != null ? lockStockRst.getMsg() : null);
            return false;
        }
        if (StringUtils.isNotBlank(lockStockRst.getMsg())) {
            log.warn(">>>>KDB 请求中台库存操作结果：{}<<<<", lockStockRst.getMsg());
        }
        return true;
    }

    /**
     * 构建库存操作参数
     * @param dto
     * @return
     */
    private ProductServiceApiStockService.LockStockByListRequestDto buildLockStockByListRequestDTO(LockUserStockByListDTO dto) {
        // The order id is set only when non-blank, which leaves the protobuf default in place
        // otherwise.
        ProductServiceApiStockService.LockStockByListRequestDto.Builder builder = ProductServiceApiStockService.LockStockByListRequestDto.newBuilder();
        if (StringUtils.isNotBlank(dto.getOrderId())) {
            builder.setOrderId(dto.getOrderId());
        }
        List<ProductServiceApiStockService.LockUserStockDTO> lockPlatformList = Lists.newArrayList();
        if (!CollectionUtils.isEmpty(dto.getList())) {
            // Any item that throws aborts the whole build, so either every item is valid or no
            // request is sent.
            dto.getList().stream().forEach(d -> {
                if (d.getGoodId() == null) {
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(), "KDB商品ID不能为空哦");
                }
                // A missing SKU id is filled in on the caller's own item, so the passed DTO is
                // changed by this call.
                if (d.getSkuId() == null) {
                    d.setSkuId(d.getGoodId());
                }
                if (d.getNum() == null) {
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(), "操作数量不能为空哦");
                }
                ProductServiceApiStockService.LockUserStockDTO.Builder pLockUserStockBuilder = ProductServiceApiStockService.LockUserStockDTO.newBuilder();
                if (StringUtils.isNotBlank(d.getOrderId())) {
                    pLockUserStockBuilder.setOrderId(d.getOrderId());
                }
                pLockUserStockBuilder.setGoodId(d.getGoodId())
                        .setSkuId(d.getSkuId())
                        .setNum(d.getNum())
                        .setIsRemoveAdd(d.getIsRemoveAdd());
                // Each local operation constant maps to the protobuf constant of the same name,
                // and any other constant throws PARA_ERR. A null stockOperate fails earlier,
                // because switching on a null enum throws NullPointerException.
                switch(d.getStockOperate()) {
                    case USER_ADD:
                        pLockUserStockBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.USER_ADD);
                        break;
                    case USER_LOCK_ADD:
                        pLockUserStockBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.USER_LOCK_ADD);
                        break;
                    case USER_LOCK_REDUCE:
                        pLockUserStockBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.USER_LOCK_REDUCE);
                        break;
                    case BUSINESS_ADD:
                        pLockUserStockBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.BUSINESS_ADD);
                        break;
                    case BUSINESS_REDUCE:
                        pLockUserStockBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.BUSINESS_REDUCE);
                        break;
                    case USER_REDUCE:
                        pLockUserStockBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.USER_REDUCE);
                        break;
                    case TIMEOUT_USER_LOCK_THEN_ADD:
                        pLockUserStockBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.TIMEOUT_USER_LOCK_THEN_ADD);
                        break;
                    case TIMEOUT_USER_LOCK_THEN_REDUCE:
                        pLockUserStockBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.TIMEOUT_USER_LOCK_THEN_REDUCE);
                        break;
                    default:
                        throw new ApiException(CodeEnums.PARA_ERR.getCode(), "未知的库操作类型:" + d.getStockOperate());
                }
                lockPlatformList.add(pLockUserStockBuilder.build());
            });
        }
        // The list-level remove-add flag is copied from the DTO, separately from the per-item flag
        // set above.
        builder.setIsRemoveAdd(dto.getIsRemoveAdd());
        builder.addAllLockUserStockDtos(lockPlatformList);
        return builder.build();
    }

    /**
     * 查询库存信息
     * @param goodId
     * @param skuId
     * @return
     */
    public GoodsStockVO getStockInfo(Long goodId, Long skuId) {
        // Only the good id is required. A missing SKU id falls back to the good id, so a plain
        // good is queried as its own SKU.
        if (goodId == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品ID不能为空");
        }
        if (skuId == null) {
            skuId = goodId;
        }
        ProductServiceApiGetStockById.GetStockByIdRequestDTO pDto = ProductServiceApiGetStockById.GetStockByIdRequestDTO
                .newBuilder()
                .setSkuid(skuId)
                .setSpuid(goodId)
                .build();
        ProductServiceApiGetStockById.GetStockByIdResponseJsonResult stockRsp = goodSubjectPlatformFeign.getStockById(pDto);
        // A failed stock query throws PLATFORM_SERVICE_SYS_BIZ_ERR with the platform's message.
        if (stockRsp.getStatus() != CodeEnums.SUCCESS.getCode().intValue()) {
            log.warn("KDB查询中台库存信息失败, dto:{},response:{}", pDto.toString(), stockRsp != null ? stockRsp.getMsg() : null);
            throw new ApiException(CodeEnums.PLATFORM_SERVICE_SYS_BIZ_ERR.getCode(), "KDB库存查询遇到点小问题哦【"+stockRsp.getMsg()+"】，请稍后再试~");
        }
        GoodsStockVO stockVO = new GoodsStockVO();
        ProductServiceApiGetStockById.GoodStockVO goodStockVO = stockRsp.getData();
        // The response's spuid and skuid go back into goodId and skuId, and each quantity is cast
        // to int for the view object.
        stockVO.setGoodId(goodStockVO.getSpuid());
        stockVO.setSkuId(goodStockVO.getSkuid());
        stockVO.setUsableQty((int)goodStockVO.getUsableqty());
        stockVO.setOrderQty((int)goodStockVO.getOrderqty());
        stockVO.setCurrentQty((int)goodStockVO.getCurrentqty());
        stockVO.setTotalQty((int)goodStockVO.getTotalqty());
        return stockVO;
    }

    /**
     * 查询中台商品推荐商品
     * @param dto
     * @return
     */
    public List<GoodsRecommendVO> getRecomends(GetByIdDTO dto) {
        // A null id and a failed response both give an empty list rather than an exception.
        List<GoodsRecommendVO> dataRecommends = Lists.newArrayList();
        if (dto.getId() == null) {
            return dataRecommends;
        }
        ProductServiceApiGetRecommends.GetRecommendsByIdRequest pDto = ProductServiceApiGetRecommends.GetRecommendsByIdRequest
                .newBuilder()
                .setId(dto.getId())
                .build();
        ProductServiceApiGetRecommends.GetRecommendsResponse recommendsResponse = goodSubjectPlatformFeign.getRecommends(pDto);
        if (recommendsResponse.getStatus() != CodeEnums.SUCCESS.getCode().intValue()) {
            log.warn(">>>>KDB请求中台库存操作失败, dto:{},response:{}<<<<", dto.toString(), recommendsResponse != null ? recommendsResponse.getMsg() : null);
            return dataRecommends;
        }
        List<ProductServiceApiGetRecommends.GoodsRecommendVO> recommendVOS = recommendsResponse.getDataList();
        if (!CollectionUtils.isEmpty(recommendVOS)) {
            recommendVOS.stream().forEach(r->{
                GoodsRecommendVO recommendVO = ProtoBufMessageUtils.MessageConvert(r, GoodsRecommendVO.class);
                if (recommendVO != null) {
                    // Uses the same displayed-sales formula as getDetailById, but in long
                    // arithmetic through 2L. Example: total 10, usable 4 and sales count 7 give
                    // 6*2 + 7 = 19. Recommendations that fail conversion are left out.
                    long showSaleCount = (recommendVO.getTotalQty() - recommendVO.getUsableQty()) * 2L +
                            (recommendVO.getSalesCount() != null && recommendVO.getSalesCount() > 0 ? recommendVO.getSalesCount() : getLast2Num(String.valueOf(recommendVO.getGoodId())));
                    recommendVO.setShowSaleCount(showSaleCount);
                    dataRecommends.add(recommendVO);
                }
            });
        }
        return dataRecommends;
    }

    /**
     * 请求中台课获取券码信息
     * @param dto
     * @param retry
     * @return
     */
    public SubjectCouponVO getSubjectCoupons(SubjectCouponDTO dto, int retry) {
        // A null or zero count is rejected before any remote call, as are a missing good id or SKU
        // id.
        if (dto.getNum() == null || dto.getNum() == 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "兑换数量不能少于0");
        }
        if (dto.getGoodId() == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品Id不能为空");
        }
        if (dto.getSkuId() == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "SKU Id不能为空");
        }
        // A blank order number is sent as an empty string, while the order id is passed as given.
        ProductServiceApiKdbSubjectCode.GetSubjectCodeRequest request = ProductServiceApiKdbSubjectCode.GetSubjectCodeRequest
                .newBuilder()
                .setOrderId(dto.getOrderId())
                .setOrderNo(StringUtils.isNotBlank(dto.getOrderNo()) ? dto.getOrderNo() : "")
                .setGoodId(dto.getGoodId())
                .setSkuId(dto.getSkuId())
                .setNum(dto.getNum())
                .build();
        SubjectCouponVO result = new SubjectCouponVO();
        ProductServiceApiKdbSubjectCode.GetSubjectCodeResponse rsp = goodSubjectPlatformFeign.getSubjectCodes(request);
        if (rsp.getStatus() != CodeEnums.SUCCESS.getCode().intValue()) {
            // On the retry status, the method calls itself with retry + 1 and no delay while retry
            // is below 3. Starting from 0, that makes at most four calls in total. Any other
            // failure, or running out of retries, returns an empty SubjectCouponVO.
            if (rsp.getStatus() == CodeEnums.PLATFORM_SERVICE_RETRY.getCode().intValue() && retry < 3) {
                retry = retry + 1;
                return this.getSubjectCoupons(dto, retry);
            }
            log.warn(">>>>KDB请求中台获取兑换码操作失败, dto:{},response:{}<<<<", dto.toString(), rsp != null ? rsp.getMsg() : null);
            return result;
        }
        ProductServiceApiKdbSubjectCode.SubjectCodeVO pSubjectCodeVO = rsp.getData();
        log.info(">>>>> 参数：{}, 从商品中台获取的兑换码信息：{} <<<<<", JSON.toJSONString(dto), pSubjectCodeVO.toString());
        result.setOrderId(pSubjectCodeVO.getOrderId());
        result.setSkuId(pSubjectCodeVO.getSkuId());
        result.setGoodId(pSubjectCodeVO.getGoodId());
        result.setCoupon(pSubjectCodeVO.getCodeListList());
        // 同步结果
        boolean syncResult = goodsSubjectCouponService.syncCouponRecord(pSubjectCodeVO.getCodeListList(),
                pSubjectCodeVO.getGoodId(),
                pSubjectCodeVO.getSkuId(),
                pSubjectCodeVO.getOrderId());
        log.info(">>>>> 同步本地商品兑换码结果：同步参数：{},result:{} <<<<<", JSON.toJSONString(result),
                syncResult);
        return result;
    }

    /**
     * 缓存中台课商品浏览数，由定时任务批量更新
     * @param dto
     */
    public void updateSubjectGoodViewAsync(GoodViewCountDTO dto) {
        // Views without a good id are ignored.
        Long goodId = dto.getGoodId();
        if (goodId != null) {
            Long skuId = dto.getSkuId() != null ? dto.getSkuId() : goodId;
            String key = goodId + "-" + skuId;
            // All views for the same goodId-skuId pair add up in one counter until the scheduled
            // flush. When skuId is null, the good id is used, so a plain good maps to "id-id".
            // merge adds atomically, so the views go either into the counter a flush removes or
            // into a new one.
            viewCountMap.merge(key, new AtomicInteger(dto.getViewcount()), (counter, views) -> {
                counter.addAndGet(views.get());
                return counter;
            });
        }
    }

    /**
     * 更新中台课商品浏览数
     * @param goodId
     * @param skuId
     * @param num
     */
    public void updateSubjectGoodsViewCount(long goodId, long skuId, int num) {
        // Sends one good/SKU view increment to the platform. A failure is only logged, and the
        // count it carried has already been removed from the map by updateGoodsViewCountByCache.
        ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO dto
                = ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO.newBuilder()
                .setGoodId(goodId)
                .setSkuId(skuId)
                .setViewcount(num)
                .build();
        log.info(">>>>> KDB 中台ViewCount update: good:{},sku:{},num:{} <<<<<", goodId, skuId, num);
        ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountResponseJsonResult rsp
                = goodSubjectPlatformFeign.updateGoodViewCount(dto);
        if (rsp.getStatus() != CodeEnums.SUCCESS.getCode().intValue()) {
            log.warn(" 请求中台商品浏览数失败,good:{},sku:{},num:{},response:{}", goodId, skuId, num, rsp != null ? rsp.getMsg() : null);
        }
    }

    /**
     * 定时任务，批量更新中台课商品浏览数
     */
    public void updateGoodsViewCountByCache() {
        // keySet is a live view of the concurrent map, so removing entries while iterating is
        // allowed. Keys added during the flush may or may not be included in this run.
        Set<String> keys = viewCountMap.keySet();
        log.info(">>>>> KDB批量更新浏览次数开始 <<<<<");
        if (!CollectionUtils.isEmpty(keys)) {
            log.info(">>>>> KDB批量更新ViewCount，num:{}<<<<<", keys.size());
            keys.stream().forEach(k->{
                // Each counter is removed before it is sent, so it is flushed once. Views merged
                // after this point start a new counter for the next run.
                AtomicInteger counter = viewCountMap.remove(k);
                // Keys are built as "goodId-skuId", so "12-34" splits into 12 and 34. A negative
                // id adds extra parts or an empty part, which fails the numeric check, and the key
                // is logged and dropped.
                String[] keyItems = k.split("-");
                if (keyItems.length < 2) {
                    log.warn(">>>>> Key:{} 不能加入批量更新浏览次数<<<<<", k);
                    return;
                }
                if (StringUtils.isNumeric(keyItems[0]) && StringUtils.isNumeric(keyItems[1])) {
                    // The counter can be null when another call of this public method removed the
                    // key first; such keys are skipped.
                    if (counter != null) {
                        long skuId = Long.parseLong(keyItems[1]);
                        long goodId = Long.parseLong(keyItems[0]);
                        this.updateSubjectGoodsViewCount(goodId, skuId, counter.get());
                    }
                } else {
                    log.warn(">>>>> KDB Key:{} 不能加入批量更新浏览次数 <<<<<", k);
                }
            });
        }
        log.info(">>>>> KDB批量更新浏览次数结束 <<<<<");
    }
}
