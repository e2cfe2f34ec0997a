/*
 * Wraps the product platform's protobuf API, reached through a Feign client, and turns its replies
 * into this app's goods view objects. Each public query works the same way: a private builder
 * makes the platform request, the client is called, and a non-success status raises ApiException,
 * except for the view-count and category calls, which only log it. Prices come back at two
 * decimals and times as yyyyMMddHHmmss numbers. Commissions come from the platform's custom rule
 * when one is sent, or from the stored default rule for the good and store when it is not. View
 * counts are buffered in a concurrent map keyed "goodId:skuId", and a fixed-rate task started by
 * initAndschedule drains that map to the platform every ten seconds.
 */
package com.teldenor.goods.biz.parcel;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.protobuf.ProtocolStringList;
import com.hs.productservice.api.proto.getcategoryshow.ProductServiceApiCategoryShow;
import com.hs.productservice.api.proto.getdetailbyid.ProductServiceApiGetDetailById;
import com.hs.productservice.api.proto.getdetailbyidlist.ProductServiceApiGetDetailByIdList;
import com.hs.productservice.api.proto.getlistbypage.ProductServiceApiGetListByPage;
import com.hs.productservice.api.proto.getstockbyid.ProductServiceApiGetStockById;
import com.hs.productservice.api.proto.lockuserstock.ProductServiceApiStockService;
import com.hs.productservice.api.proto.updategoodsviewcount.ProductServiceApiUpdateGoodsViewCount;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.enumerate.goods.GoodCommissionType;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.pojo.request.goods.query.GetCarGoodDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GoodsUpByPageDTO;
import com.teldenor.common.biz.pojo.request.goods.save.GoodViewCountDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockByListDTO;
import com.teldenor.common.biz.pojo.response.Pager;
import com.teldenor.common.biz.pojo.response.goods.query.GoodCarVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodTagVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsDetailVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsStockVO;
import com.teldenor.common.biz.pojo.response.goods.query.ViewGoodsUpVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunityDetailExtendVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunitySkuExtendVO;
import com.teldenor.common.biz.pojo.response.goods.showCategory.ShowCategoryDetailVO;
import com.teldenor.common.biz.service.CommissionCommonService;
import com.teldenor.common.biz.service.GoodCommonService;
import com.teldenor.common.biz.utils.LDateUtils;
import com.teldenor.common.biz.utils.ProtoBufMessageUtils;
import com.teldenor.goods.biz.community.CommunityCommissionService;
import com.teldenor.goods.persistence.po.community.GGoodsCommunityCommission;
import com.teldenor.goods.platform.feign.GoodParcelPlatformFeign;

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
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 中台商品服务的接口集合
 *
 */
@Service
public class ParcelGoodPlatformService<D, S> {

    private final static Logger log = LoggerFactory.getLogger(ParcelGoodPlatformService.class);

    /**
     * Every remote call in this class goes through this client; each method turns its status field
     * into success or failure.
     */
    @Autowired
    private GoodParcelPlatformFeign goodParcelPlatformFeign;

    /**
     * Supplies the stored default commission rule for a good and store when the platform reply
     * carries no custom rule.
     */
    @Autowired
    private CommunityCommissionService communityCommissionService;

    /**
     * Shared scheduler pool; this class uses it only for the periodic view-count flush.
     */
    @Autowired
    ScheduledExecutorService schedulePool;

    /**
     * Pending view counts keyed "goodId:skuId". updaetGoodsViewCountAsync adds to it,
     * getViewCountCache reads it, and updateGoodsViewCountByCache drains it. It stays null until
     * initAndschedule runs.
     */
    private Map<String, AtomicInteger> viewCountMap;

    /**
     * Configured non-delivery area text. getGoodDetail puts it ahead of the platform's own list.
     */
    @Value("${excluded.area.desc}")
    private String excludedArea;

    @Value("${excluded.area.default}")
    private String excludedAreaDefaultCode;

    /**
     * Runs once after injection, so viewCountMap exists before any request can buffer a view.
     */
    @PostConstruct
    public void initAndschedule() {
        viewCountMap = Maps.newConcurrentMap();
        // The flush runs every 10 seconds, starting at once, on the shared pool. The map must
        // exist before the first run, so it is created above the schedule. An exception is caught
        // here, since one that escapes a run stops all later runs of a fixed-rate task.
        schedulePool.scheduleAtFixedRate(() -> {
            try {
                updateGoodsViewCountByCache();
            } catch (Exception e) {
                log.warn(">>>>> 批量更新浏览次数失败 <<<<<", e);
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

    /**
     * 查询商品列表
     */
    public Pager<ViewGoodsUpVO> getListByPage(GoodsUpByPageDTO dto) {
        // The builder turns the caller's one-based page into the platform's zero-based one. A
        // currentPage of 3 is sent as 2, and null, 0 or 1 are all sent as 0. A pageSize that is
        // null or not positive becomes 10.
        ProductServiceApiGetListByPage.GetListByPageRequestDTO platFormDTO = buildGetListByPageRequestDTO(dto);
        ProductServiceApiGetListByPage.GetListByPageResponseJsonResult platFormResult = goodParcelPlatformFeign.getListByPage(platFormDTO);
        // A non-success status fails the whole page with the platform's message; no partial list
        // is returned.
        if (platFormResult.getStatus() != CodeEnums.SUCCESS.getCode()) {
            log.warn("查询中台商品列表失败, dto:{},response:{}", dto.toString(), platFormResult != null ? platFormResult.getMsg() : null);
            throw new ApiException(CodeEnums.PLATFORM_SERVICE_SYS_BIZ_ERR.getCode(), "查询遇到点小问题哦【" + platFormResult.getMsg() + "】，请稍后再试~");
        }

        ProductServiceApiGetListByPage.GetListByPageResponsePager pager = platFormResult.getData();
        // Each platform item is mapped on its own, and an empty content list gives an empty page
        // content.
        List<ViewGoodsUpVO> content = !CollectionUtils.isEmpty(pager.getContentList()) ? pager.getContentList().stream().map(v -> {
            // Generic field copy. When it returns null, the item is not dropped: a bare view
            // object holding only the two ids is used, and the explicit fields below still fill
            // it.
            ViewGoodsUpVO vo = ProtoBufMessageUtils.MessageConvert(v, ViewGoodsUpVO.class);
            if (vo == null) {
                log.warn("ProBuf消息转换异常,platFormGoodDetailVO:{}", v.toString());
                vo = new ViewGoodsUpVO();
                vo.setGoodId(v.getGoodId());
                vo.setSkuId(v.getSkuId());
            }
            // These fields are set explicitly after the generic copy and overwrite whatever it
            // copied. Each price goes through getBigDecimalVal with a scale argument of 2.
            vo.setIssoldout(v.getIssoldout());
            vo.setAfterSaleType(null);
            vo.setPrice(GoodCommonService.getBigDecimalVal(v.getPrice(), 2));
            vo.setOriginalPrice(GoodCommonService.getBigDecimalVal(v.getOriginalPrice(), 2));
            vo.setCostPrice(GoodCommonService.getBigDecimalVal(v.getCostPrice(), 2));
            vo.setGroupPrice(GoodCommonService.getBigDecimalVal(v.getGroupPrice(), 2));

            // The custom branch is taken only when the config's text form is not blank. A protobuf
            // message with no fields set prints as an empty string, so an unset config falls
            // through to the default rule.
            ProductServiceApiGetListByPage.CommissionConfigVO commissionConfigVO = v.getCommissionConfigVO();
            if (commissionConfigVO != null && StringUtils.isNotBlank(commissionConfigVO.toString())) {//自定义规则
                BigDecimal justVal = GoodCommonService.getBigDecimalVal(commissionConfigVO.getJustCommission(), 2);
                BigDecimal recVal = GoodCommonService.getBigDecimalVal(commissionConfigVO.getRecommendCommission(), 2);
                BigDecimal operVal = GoodCommonService.getBigDecimalVal(commissionConfigVO.getOperatorCommission(), 2);

                // With a custom rule each commission is calculated as PERCENT against
                // the group price. In the default branch the type comes from the stored rule
                // instead.
                vo.setCommission(CommissionCommonService.calculation(vo.getGroupPrice(), GoodCommissionType.PERCENT.getCode(), justVal));
                vo.setRecommendCommission(CommissionCommonService.calculation(vo.getGroupPrice(), GoodCommissionType.PERCENT.getCode(), recVal));
                vo.setOperatorCommission(CommissionCommonService.calculation(vo.getGroupPrice(), GoodCommissionType.PERCENT.getCode(), operVal));
            } else {
                //使用默认佣金规则
                GGoodsCommunityCommission defaultCommission = this.communityCommissionService.getDefaultCommission(v.getGoodId(), v.getStoreId());
                BigDecimal justVal = defaultCommission.getJustCommission() != null ? defaultCommission.getJustCommission() : BigDecimal.ZERO;
                BigDecimal recVal = defaultCommission.getRecommendCommission() != null ? defaultCommission.getRecommendCommission() : BigDecimal.ZERO;
                BigDecimal operVal = defaultCommission.getOperatorCommission() != null ? defaultCommission.getOperatorCommission() : BigDecimal.ZERO;

                BigDecimal justCms = CommissionCommonService.calculation(vo.getGroupPrice(), defaultCommission.getType(), justVal);
                BigDecimal reCms = CommissionCommonService.calculation(vo.getGroupPrice(), defaultCommission.getRecommendType(), recVal);
                BigDecimal operCms = CommissionCommonService.calculation(vo.getGroupPrice(), defaultCommission.getOperatorType(), operVal);

                vo.setCommission(justCms);
                vo.setRecommendCommission(reCms);
                vo.setOperatorCommission(operCms);
            }

            // Each time in milliseconds is formatted as yyyyMMddHHmmss and parsed as a long. The
            // result is a 14-digit number whose digits read year, month, day, hour, minute and
            // second, so these numbers sort in the same order as the times.
            long goodSaleBeginTime = Long.parseLong(LDateUtils.convertMillSecToStr(v.getGoodsSalesBeginTime(), "yyyyMMddHHmmss"));
            long goodSaleEndTime = Long.parseLong(LDateUtils.convertMillSecToStr(v.getGoodsSalesEndTime(), "yyyyMMddHHmmss"));
            long goodShowBeginTime = Long.parseLong(LDateUtils.convertMillSecToStr(v.getGoodsShowBeginTime(), "yyyyMMddHHmmss"));
            long goodShowEndTime = Long.parseLong(LDateUtils.convertMillSecToStr(v.getGoodsShowEndTime(), "yyyyMMddHHmmss"));

            vo.setGoodsSalesBeginTime(goodSaleBeginTime);
            vo.setGoodsSalesEndTime(goodSaleEndTime);
            vo.setGoodsShowBeginTime(goodShowBeginTime);
            vo.setGoodsShowEndTime(goodShowEndTime);

            // Tags are copied field by field; an empty or missing tag list gives an empty list,
            // never null.
            List<GoodTagVO> goodTagVOS = !CollectionUtils.isEmpty(v.getTagShowVOListList()) ? v.getTagShowVOListList().stream().map(t -> {
                GoodTagVO tagVO = new GoodTagVO();
                tagVO.setIsEnable(t.getIsEnable());
                tagVO.setName(t.getName());
                tagVO.setIcon(t.getIcon());
                tagVO.setId(t.getTagId());
                tagVO.setDescribe(t.getDescribe());
                tagVO.setSort(t.getSort());
                return tagVO;
            }).collect(Collectors.toList()) : Lists.newArrayList();
            vo.setTagShowVOList(goodTagVOS);
            return vo;
        }).collect(Collectors.toList()) : Lists.newArrayList();

        // A raw Pager is built so the mapped content can be set without a generic mismatch. The
        // platform's zero-based page is turned back into the caller's one-based page.
        Pager pagerRst = new Pager();
        // Total and page size are passed on exactly as the platform reports them.
        pagerRst.setTotal(pager.getTotal());
        pagerRst.setCurrentPage(pager.getCurrentPage() + 1);
        pagerRst.setPageSize(pager.getPageSize());
        pagerRst.setContent(content);
        return pagerRst;
    }

    /**
     * 从中台查询商品详情
     */
    public GoodsDetailVO<D, S> getGoodDetail(Long id) {
        // A null id returns null instead of throwing, so the null check in
        // buildGetDetailByIdRequestDTO is never reached from this path.
        if (id == null) {
            log.warn("商品基本信息查询失败，id={}", id);
            return null;
        }

        ProductServiceApiGetDetailById.GetDetailByIdRequestDTO dto = buildGetDetailByIdRequestDTO(id);
        ProductServiceApiGetDetailById.GetDetailByIdResponseJsonResult detailResponse = goodParcelPlatformFeign.getDetailById(dto);
        // A non-success status raises ApiException carrying the platform's message.
        if (detailResponse.getStatus() != CodeEnums.SUCCESS.getCode()) {
            log.warn("查询中台商品详情失败, dto:{},response:{}", dto.toString(), detailResponse != null ? detailResponse.getMsg() : null);
            throw new ApiException(CodeEnums.PLATFORM_SERVICE_SYS_BIZ_ERR.getCode(), "查询详情遇到点小问题哦【" + detailResponse.getMsg() + "】，请稍后再试~");
        }
        ProductServiceApiGetDetailById.GoodsDetailVO platFormGoodDetailVO = detailResponse.getData();
        // No data from the platform returns null to the caller rather than an empty detail.
        if (platFormGoodDetailVO == null) {
            log.warn("查询中台商品详情查询为空, dto:{}", dto.toString());
            return null;
        }

        // Unlike the list path, a failed conversion here throws, because a detail cannot be
        // rebuilt from ids alone.
        GoodsDetailVO detailVO = ProtoBufMessageUtils.MessageConvert(platFormGoodDetailVO, GoodsDetailVO.class);
        if (detailVO == null) {
            log.warn("ProBuf消息转换异常,platFormGoodDetailVO:{}", platFormGoodDetailVO.toString());
            throw new ApiException(CodeEnums.ERROR.getCode(), "查询详情失败,遇到一点小问题,请稍后再尝试哦～");
        }
        log.info(">>>>> 中台商品详情 id:{}, 结果:{} <<<<<", id, platFormGoodDetailVO != null ? platFormGoodDetailVO.toString() : null);

        //拼接配置的不可配送区域与中台返回的不可配送区域
        detailVO.setExcludedAreaDesc(this.excludedArea + (StringUtils.isNotBlank(platFormGoodDetailVO.getExcludedAreaDesc()) ? "," : "") + platFormGoodDetailVO.getExcludedAreaDesc());

        detailVO.setIssoldout(platFormGoodDetailVO.getIssoldout());
        detailVO.setAfterSaleType(null);
        detailVO.setOriginalPrice(GoodCommonService.getBigDecimalVal(platFormGoodDetailVO.getOriginalPrice(), 2));
        detailVO.setCostPrice(GoodCommonService.getBigDecimalVal(platFormGoodDetailVO.getCostPrice(), 2));
        detailVO.setPrice(GoodCommonService.getBigDecimalVal(platFormGoodDetailVO.getPrice(), 2));
        // The group price in the detail comes from the platform's extensionFee field. The default
        // commissions below are calculated against it.
        detailVO.setGroupPrice(GoodCommonService.getBigDecimalVal(platFormGoodDetailVO.getExtensionFee(), 2));

        ProductServiceApiGetDetailById.CommunityDetailExtendVO platFormExtend = platFormGoodDetailVO.getExtend();
        // With a custom rule, the amounts are kept as sent, at two decimals, and not calculated
        // against the price as the list does. The extend object also keeps the rule's types.
        if (platFormExtend != null && StringUtils.isNotBlank(platFormExtend.toString())) {//自定义规则
            BigDecimal recVal = GoodCommonService.getBigDecimalVal(platFormExtend.getRecommendCommission(), 2);
            BigDecimal justVal = GoodCommonService.getBigDecimalVal(platFormExtend.getJustCommission(), 2);
            BigDecimal operVal = GoodCommonService.getBigDecimalVal(platFormExtend.getOperatorCommission(), 2);

            detailVO.setCommission(justVal);
            detailVO.setRecommendCommission(recVal);
            detailVO.setOperatorCommission(operVal);
            CommunityDetailExtendVO communityDetailExtendVO = new CommunityDetailExtendVO();
            communityDetailExtendVO.setJustCommission(justVal);
            communityDetailExtendVO.setRecommendCommission(recVal);
            communityDetailExtendVO.setOperatorCommission(operVal);
            communityDetailExtendVO.setType(platFormExtend.getType());
            communityDetailExtendVO.setRecommendType(platFormExtend.getRecommendType());
            communityDetailExtendVO.setOperatorType(platFormExtend.getOperatorType());
            detailVO.setExtend(communityDetailExtendVO);
        } else {
            //使用默认规则
            GGoodsCommunityCommission defaultCommission = this.communityCommissionService.getDefaultCommission(detailVO.getGoodId(), detailVO.getStoreId());
            BigDecimal recVal = defaultCommission.getRecommendCommission() != null ? defaultCommission.getRecommendCommission() : BigDecimal.ZERO;
            BigDecimal justVal = defaultCommission.getJustCommission() != null ? defaultCommission.getJustCommission() : BigDecimal.ZERO;
            BigDecimal operVal = defaultCommission.getOperatorCommission() != null ? defaultCommission.getOperatorCommission() : BigDecimal.ZERO;
            BigDecimal reCms = CommissionCommonService.calculation(detailVO.getGroupPrice(), defaultCommission.getRecommendType(), recVal);
            BigDecimal justCms = CommissionCommonService.calculation(detailVO.getGroupPrice(), defaultCommission.getType(), justVal);
            BigDecimal operCms = CommissionCommonService.calculation(detailVO.getGroupPrice(), defaultCommission.getOperatorType(), operVal);

            detailVO.setOperatorCommission(operCms);
            detailVO.setCommission(justCms);
            detailVO.setRecommendCommission(reCms);
            CommunityDetailExtendVO communityDetailExtendVO = new CommunityDetailExtendVO();
            communityDetailExtendVO.setType(defaultCommission.getType());
            communityDetailExtendVO.setRecommendType(defaultCommission.getRecommendType());
            communityDetailExtendVO.setOperatorType(defaultCommission.getOperatorType());
            communityDetailExtendVO.setJustCommission(justVal);
            communityDetailExtendVO.setRecommendCommission(recVal);
            communityDetailExtendVO.setOperatorCommission(operVal);
            detailVO.setExtend(communityDetailExtendVO);
        }

        // Same yyyyMMddHHmmss numeric form as in getListByPage.
        long goodShowBeginTime = Long.parseLong(LDateUtils.convertMillSecToStr(platFormGoodDetailVO.getGoodsShowBeginTime(), "yyyyMMddHHmmss"));
        long goodShowEndTime = Long.parseLong(LDateUtils.convertMillSecToStr(platFormGoodDetailVO.getGoodsShowEndTime(), "yyyyMMddHHmmss"));
        long goodSaleBeginTime = Long.parseLong(LDateUtils.convertMillSecToStr(platFormGoodDetailVO.getGoodsSalesBeginTime(), "yyyyMMddHHmmss"));
        long goodSaleEndTime = Long.parseLong(LDateUtils.convertMillSecToStr(platFormGoodDetailVO.getGoodsSalesEndTime(), "yyyyMMddHHmmss"));

        detailVO.setGoodsSalesBeginTime(goodSaleBeginTime);
        detailVO.setGoodsSalesEndTime(goodSaleEndTime);
        detailVO.setGoodsShowBeginTime(goodShowBeginTime);
        detailVO.setGoodsShowEndTime(goodShowEndTime);

        // Image and video lists are passed through as the platform's string lists, without copying
        // each entry.
        ProtocolStringList detailImgs = platFormGoodDetailVO.getDetailImagesList();
        detailVO.setDetailImages(detailImgs);

        ProtocolStringList videos = platFormGoodDetailVO.getVideosList();
        detailVO.setVideos(videos);

        // Detail tags map through convertGoodTags, which gives an empty list when there are none.
        List<GoodTagVO> goodTagVOS = convertGoodTags(platFormGoodDetailVO.getTagShowVOListList());
        detailVO.setTagShowVOList(goodTagVOS);
        return detailVO;
    }

    /**
     * 操作中台库存(用户锁定、扣减;增加等)
     *
     * @param dto:
     *           操作中台库存参数
     */
    public void lockStockByList(LockUserStockByListDTO dto) {
        // The builder checks every item before the remote call. A missing goodId or num, or an
        // unknown operation, throws ApiException, so a batch with a bad item is never sent.
        ProductServiceApiStockService.LockStockByListRequestDto stockByListRequestDto = buildUserLockStockByListRequestDto(dto);
        log.info(">>>>> 中台库存操作参数:{} <<<<<", stockByListRequestDto.toString());
        ProductServiceApiStockService.LockStockByListResponseJsonResult result = goodParcelPlatformFeign.lockUserStockByList(stockByListRequestDto);
        // Failure throws. A success that still carries a non-blank message is only logged as a
        // warning.
        if (result.getStatus() != CodeEnums.SUCCESS.getCode()) {
            log.warn(">>>>请求中台库存操作失败, dto:{},response:{}<<<<", dto.toString(), result != null ? result.getMsg() : null);
            throw new ApiException(CodeEnums.PLATFORM_SERVICE_SYS_BIZ_ERR.getCode(), "操作遇到点小问题哦【" + result.getMsg() + "】，请稍后再试~");
        }
        if (StringUtils.isNotBlank(result.getMsg())) log.warn(">>>>请求中台库存操作结果：{}<<<<", result.getMsg());
    }

    public GoodsStockVO getStockInfo(Long goodId, Long skuId) {
        // A goodId is required. A missing skuId falls back to goodId, the same convention this
        // class uses wherever a good has no separate SKU.
        if (goodId == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品ID不能为空");
        }
        skuId = skuId != null ? skuId : goodId;
        ProductServiceApiGetStockById.GetStockByIdRequestDTO platFormDTO = buildGetStockByIdRequestDTO(goodId, skuId);
        ProductServiceApiGetStockById.GetStockByIdResponseJsonResult platFormResult = goodParcelPlatformFeign.getStockInfo(platFormDTO);
        if (platFormResult.getStatus() != CodeEnums.SUCCESS.getCode()) {
            log.warn("查询中台库存信息失败, dto:{},response:{}", platFormDTO.toString(), platFormDTO != null ? platFormResult.getMsg() : null);
            throw new ApiException(CodeEnums.PLATFORM_SERVICE_SYS_BIZ_ERR.getCode(), "库存查询遇到点小问题哦【" + platFormResult.getMsg() + "】，请稍后再试~");
        }
        // The platform quantities are narrowed to int by a cast. A value above Integer.MAX_VALUE
        // would keep only its low 32 bits.
        ProductServiceApiGetStockById.GoodStockVO platFormStock = platFormResult.getData();
        GoodsStockVO stockVO = new GoodsStockVO();
        stockVO.setGoodId(platFormStock.getSpuid());
        stockVO.setSkuId(platFormStock.getSkuid());
        stockVO.setCurrentQty((int) platFormStock.getCurrentqty());
        stockVO.setUsableQty((int) platFormStock.getUsableqty());
        stockVO.setOrderQty((int) platFormStock.getOrderqty());
        stockVO.setTotalQty((int) platFormStock.getTotalqty());
        return stockVO;
    }

    /**
     * Batch lookup of cart goods. Entries are keyed by the ids in the platform's reply map, and
     * the result is a new HashMap.
     */
    public Map<Long, GoodCarVO<S>> getGetGoodDetailMap(GetCarGoodDTO dto) {
        Map<Long, GoodCarVO<S>> dataMap = Maps.newHashMap();
        // The builder drops goods with a null id and throws if none remain, so an empty request
        // never reaches the platform.
        ProductServiceApiGetDetailByIdList.GetDetailByIdListRequestDTO platFormDto = buildGetDetailByIdListRequestDTO(dto);
        ProductServiceApiGetDetailByIdList.GetDetailByIdListResponseJsonResult platFormResult = goodParcelPlatformFeign.getDetailByIdList(platFormDto);
        if (platFormResult.getStatus() != CodeEnums.SUCCESS.getCode()) {
            log.warn("查询中台商品信息集合失败, dto:{},response:{}", dto.toString(), platFormResult != null ? platFormResult.getMsg() : null);
            throw new ApiException(CodeEnums.PLATFORM_SERVICE_SYS_BIZ_ERR.getCode(), "查询商品信息遇到点小问题哦【" + platFormResult.getMsg() + "】，请稍后再试~");
        }
        Map<Long, ProductServiceApiGetDetailByIdList.GoodCarVO> platformGoodCarMap = platFormResult.getDataMap();
        if (platformGoodCarMap != null) {
            platformGoodCarMap.forEach((id, platFormCar) -> {
                // A reply entry whose conversion fails is skipped, so the returned map can hold
                // fewer entries than the platform sent.
                GoodCarVO carVO = ProtoBufMessageUtils.MessageConvert(platFormCar, GoodCarVO.class);
                if (carVO == null) {
                    log.warn("ProBuf消息转换异常,platFormGoodDetailVO:{}", platFormCar.toString());
                    return;
                }
                // Prices and extension fee are scaled to two decimals. Here the extension fee
                // stays in its own field instead of becoming a group price.
                BigDecimal price = GoodCommonService.getBigDecimalVal(platFormCar.getPrice(), 2);
                BigDecimal costPrice = GoodCommonService.getBigDecimalVal(platFormCar.getCostPrice(), 2);
                BigDecimal originalPrice = GoodCommonService.getBigDecimalVal(platFormCar.getOriginalPrice(), 2);
                BigDecimal extendFee = GoodCommonService.getBigDecimalVal(platFormCar.getExtensionFee(), 2);
                carVO.setPrice(price);
                carVO.setOriginalPrice(originalPrice);
                carVO.setCostPrice(costPrice);
                carVO.setExtensionFee(extendFee);

                // Neither branch below calculates a commission. The extend object holds only the
                // rule's amounts and types, and any calculation is left to the caller.
                ProductServiceApiGetDetailByIdList.CommunitySkuExtendVO platExtendVO = platFormCar.getExtend();
                CommunitySkuExtendVO extendVO = new CommunitySkuExtendVO();

                // Custom-rule amounts are scaled to two decimals. In the default branch a null
                // amount becomes zero.
                if (platExtendVO != null && StringUtils.isNotBlank(platExtendVO.toString())) {//自定义规则
                    BigDecimal justVal = GoodCommonService.getBigDecimalVal(platExtendVO.getJustCommission(), 2);
                    BigDecimal operVal = GoodCommonService.getBigDecimalVal(platExtendVO.getOperatorCommission(), 2);
                    BigDecimal recVal = GoodCommonService.getBigDecimalVal(platExtendVO.getRecommendCommission(), 2);

                    extendVO.setJustCommission(justVal);
                    extendVO.setType(platExtendVO.getType());
                    extendVO.setRecommendCommission(recVal);
                    extendVO.setRecommendType(platExtendVO.getRecommendType());
                    extendVO.setOperatorCommission(operVal);
                    extendVO.setOperatorType(platExtendVO.getOperatorType());
                } else {
                    //使用默认佣金规则
                    GGoodsCommunityCommission defaultCommission = this.communityCommissionService.getDefaultCommission(platFormCar.getGoodId(), platFormCar.getStoreId());
                    BigDecimal recVal = defaultCommission.getRecommendCommission() != null ? defaultCommission.getRecommendCommission() : BigDecimal.ZERO;
                    BigDecimal justVal = defaultCommission.getJustCommission() != null ? defaultCommission.getJustCommission() : BigDecimal.ZERO;
                    BigDecimal operVal = defaultCommission.getOperatorCommission() != null ? defaultCommission.getOperatorCommission() : BigDecimal.ZERO;

                    extendVO.setJustCommission(justVal);
                    extendVO.setType(defaultCommission.getType());
                    extendVO.setRecommendCommission(recVal);
                    extendVO.setRecommendType(defaultCommission.getRecommendType());
                    extendVO.setOperatorCommission(operVal);
                    extendVO.setOperatorType(defaultCommission.getOperatorType());
                }
                carVO.setExtend(extendVO);
                dataMap.put(id, carVO);
            });

        }
        return dataMap;
    }


    /**
     * Buffers the count locally instead of calling the platform; the scheduled flush sends it
     * within about ten seconds. viewCountMap must already exist, which initAndschedule ensures.
     */
    public void updaetGoodsViewCountAsync(GoodViewCountDTO dto) {
        // 1，获取商品id，若无直接返回
        Long goodId = dto.getGoodId();
        if (goodId == null) {
            return;
        }

        // 2，如果没有skuId，设置为goodId
        Long skuId = dto.getSkuId() != null ? dto.getSkuId() : goodId;

        // 3，自增存入map
        String key = goodId + ":" + skuId;
        // compute finds or builds the key's counter and adds to it in one atomic step, so two first
        // views share one counter, and no view lands on a counter the flush has already removed.
        viewCountMap.compute(key, (k, counter) -> {
            // Example: good 12 with no sku gives key "12:12". A first call with viewcount 3
            // creates a counter at 3, and a second call with viewcount 2 leaves it at 5.
            counter = counter != null ? counter : new AtomicInteger(0);
            counter.addAndGet(dto.getViewcount());
            return counter;
        });
    }


    /**
     * Snapshot of the pending counts as "goodId:skuId:count", for example "12:12:5". Counts
     * already flushed are gone from the map, and changes made during the iteration may or may not
     * appear.
     */
    public List<String> getViewCountCache() {
        List<String> views = Lists.newArrayList();
        viewCountMap.forEach((k, v) -> {
            String val = k + ":" + v;
            views.add(val);
        });
        return views;
    }


    /**
     * 定时扫描本地浏览次数一遍 更新到中台服务
     */
    public void updateGoodsViewCountByCache() {
        // keySet is a live view of the concurrent map, so removing keys while iterating it is
        // allowed. A key added during the run may or may not be visited.
        Set<String> keys = viewCountMap.keySet();
        log.info(">>>>> 批量更新浏览次数开始 <<<<<");
        if (!CollectionUtils.isEmpty(keys)) {
            log.info(">>>>> 批量更新ViewCount，num:{}<<<<<", keys.size());
            keys.stream().forEach(k -> {
                // Removing the key before reading its counter hands the whole count to this flush.
                // A view added after the remove goes into a fresh counter and waits for the next
                // run; views are added inside the map's compute, so none reaches the removed one.
                AtomicInteger counter = viewCountMap.remove(k);
                // Keys from updaetGoodsViewCountAsync always split into two parts. A malformed key
                // is still removed above, so its count is dropped rather than retried.
                String[] keyItems = k.split(":");
                if (keyItems.length < 2) {
                    log.warn(">>>>>Key:{} 不能加入批量更新浏览次数<<<<<", k);
                    return;
                }

                // isNumeric accepts digits only, so an id with a minus sign fails here, and its
                // already-removed count is dropped.
                if (StringUtils.isNumeric(keyItems[0]) == false || StringUtils.isNumeric(keyItems[1]) == false) {
                    log.warn(">>>>>Key:{} 不能加入批量更新浏览次数<<<<<", k);
                    return;
                }
                // The counter is null when another flush removed the key first; that run owns the
                // count.
                if (counter != null) {
                    long goodId = Long.parseLong(keyItems[0]);
                    long skuId = Long.parseLong(keyItems[1]);
                    // updateGoodsViewCount only logs a non-success status, so the drained count is
                    // not put back. An exception thrown here leaves this run, and keys not yet
                    // visited keep their counts for the next run.
                    updateGoodsViewCount(goodId, skuId, counter.get());
                }
            });
        }
        log.info(">>>>> 批量更新浏览次数结束 <<<<<");
    }


    /**
     * Sends one accumulated total for a good and SKU. A non-success status is logged, not thrown.
     */
    public void updateGoodsViewCount(long goodId, long skuId, int viewCount) {
        ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO resultDTO = ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO.newBuilder()
                .setGoodId(goodId)
                .setSkuId(skuId)
                .setViewcount(viewCount)
                .build();
        log.info(">>>>> 中台ViewCount update: good:{},sku:{},num:{} <<<<<", goodId, skuId, viewCount);
        ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountResponseJsonResult viewPlatFormResult = goodParcelPlatformFeign.updateGoodsViewCount(resultDTO);
        if (viewPlatFormResult.getStatus() != CodeEnums.SUCCESS.getCode()) {
            log.warn(" 请求中台商品浏览数失败, dto:{},response:{}", resultDTO.toString(), viewPlatFormResult != null ? viewPlatFormResult.getMsg() : null);
        }
    }

    /**
     * 同步更新商品浏览数
     */
    public void updateGoodsViewCount(GoodViewCountDTO dto) {
        // Sends straight away, without the buffer. The builder passes skuId as given, with no
        // fallback to goodId, and a null goodId or skuId fails when unboxed.
        ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO platFormDTO = buildUpdateGoodsViewCountDTO(dto);
        ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountResponseJsonResult viewPlatFormResult = goodParcelPlatformFeign.updateGoodsViewCount(platFormDTO);
        if (viewPlatFormResult.getStatus() != CodeEnums.SUCCESS.getCode()) {
            log.warn("请求中台商品浏览数失败, dto:{},response:{}", dto.toString(), viewPlatFormResult != null ? viewPlatFormResult.getMsg() : null);
        }
    }


    /**
     * A non-success status is only logged. The method still reads the data and returns whatever
     * categories it holds, possibly none.
     */
    public List<ShowCategoryDetailVO> getCategoryShowList(Integer goodGroup) {
        ProductServiceApiCategoryShow.GetCategoryShowListRequestDTO dto = buildGetCategoryShowListRequestDTO(goodGroup);
        ProductServiceApiCategoryShow.GetCategoryShowListResponseJsonResult result = goodParcelPlatformFeign.getCategoryShowListById(dto);
        if (result.getStatus() != CodeEnums.SUCCESS.getCode()) {
            log.warn("请求中台展示分类失败, dto:{},response:{}", dto.toString(), result != null ? result.getMsg() : null);
        }
        List<ShowCategoryDetailVO> resultList = Lists.newArrayList();
        ProductServiceApiCategoryShow.CategoryShowListVO categoryShowListVO = result.getData();
        if (categoryShowListVO != null) {
            // Categories are copied field by field in the platform's order; a missing list gives
            // an empty result.
            List<ProductServiceApiCategoryShow.CategoryShowVO> shows = categoryShowListVO.getCategoryShowListList();
            if(!CollectionUtils.isEmpty(shows)) {
                shows.stream().forEach(s -> {
                    ShowCategoryDetailVO showDetailVO = new ShowCategoryDetailVO();
                    showDetailVO.setCategoryShowId(s.getCategoryShowId());
                    showDetailVO.setCategoryList(s.getCategoryList());
                    showDetailVO.setName(s.getName());
                    showDetailVO.setIcon(s.getIcon());
                    showDetailVO.setBigImage(s.getBigImage());
                    showDetailVO.setRemark(s.getRemark());
                    showDetailVO.setSort(s.getSort());
                    showDetailVO.setIsEnable(s.getIsEnabled());
                    showDetailVO.setType(s.getType());
                    resultList.add(showDetailVO);
                });
            }
        }else{
            log.warn("中台请求的展示分类返回，CategoryShowListVO 为null");
        }
        return resultList;
    }

    /**
     * Same field mapping as the list path's tags, but for the detail reply's tag type.
     */
    private List<GoodTagVO> convertGoodTags(List<ProductServiceApiGetDetailById.GoodTagVO> platFormGoodTags) {
        List<GoodTagVO> goodTagVOS = !CollectionUtils.isEmpty(platFormGoodTags) ? platFormGoodTags.stream().map(t -> {
            GoodTagVO tagVO = new GoodTagVO();
            tagVO.setId(t.getTagId());
            tagVO.setName(t.getName());
            tagVO.setDescribe(t.getDescribe());
            tagVO.setIsEnable(t.getIsEnable());
            tagVO.setSort(t.getSort());
            tagVO.setIcon(t.getIcon());
            return tagVO;
        }).collect(Collectors.toList()) : Lists.newArrayList();
        return goodTagVOS;
    }


    private ProductServiceApiGetStockById.GetStockByIdRequestDTO buildGetStockByIdRequestDTO(long goodId, long skuId) {
        return ProductServiceApiGetStockById.GetStockByIdRequestDTO.newBuilder().setSpuid(goodId).setSkuid(skuId).build();
    }

    /**
     * goodGroup is unboxed for the builder, so a null group throws NullPointerException.
     */
    private ProductServiceApiCategoryShow.GetCategoryShowListRequestDTO buildGetCategoryShowListRequestDTO(Integer goodGroup) {
        return ProductServiceApiCategoryShow.GetCategoryShowListRequestDTO.newBuilder().setGroupid(goodGroup).build();
    }


    private ProductServiceApiStockService.LockStockByListRequestDto buildUserLockStockByListRequestDto(LockUserStockByListDTO stockByListDTO) {
        ProductServiceApiStockService.LockStockByListRequestDto.Builder dtoBuilder = ProductServiceApiStockService.LockStockByListRequestDto.newBuilder();
        List<ProductServiceApiStockService.LockUserStockDTO> lockPlatFormList = Lists.newArrayList();
        // The order id is set only when it is not blank, leaving the protobuf default otherwise.
        if (StringUtils.isNotBlank(stockByListDTO.getOrderId())){
            dtoBuilder.setOrderId(stockByListDTO.getOrderId());
        }
        if (!CollectionUtils.isEmpty(stockByListDTO.getList())) {
            stockByListDTO.getList().stream().forEach(d -> {
                if (d.getGoodId() == null) {
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品ID不能为空哦");
                }
                if (d.getSkuId() == null) {
                    // A missing skuId is set to the goodId on the caller's own item, so the caller
                    // sees that change.
                    d.setSkuId(d.getGoodId());
                }
                if (d.getNum() == null) {
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(), "数量不能为空哦");
                }
                ProductServiceApiStockService.LockUserStockDTO.Builder stockPltDTOBuilder = ProductServiceApiStockService.LockUserStockDTO.newBuilder();
                if (StringUtils.isNotBlank(d.getOrderId())) stockPltDTOBuilder.setOrderId(d.getOrderId());
                stockPltDTOBuilder.setIsRemoveAdd(d.getIsRemoveAdd()).setGoodId(d.getGoodId()).setSkuId(d.getSkuId()).setNum(d.getNum());
                // Each app operation maps to the platform enum value of the same name. Any other
                // value throws ApiException, and a null operation throws NullPointerException from
                // the switch.
                switch (d.getStockOperate()) {
                    case USER_ADD:
                        stockPltDTOBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.USER_ADD);
                        break;
                    case USER_LOCK_ADD:
                        stockPltDTOBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.USER_LOCK_ADD);
                        break;
                    case USER_LOCK_REDUCE:
                        stockPltDTOBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.USER_LOCK_REDUCE);
                        break;
                    case BUSINESS_ADD:
                        stockPltDTOBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.BUSINESS_ADD);
                        break;
                    case BUSINESS_REDUCE:
                        stockPltDTOBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.BUSINESS_REDUCE);
                        break;
                    case USER_REDUCE:
                        stockPltDTOBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.USER_REDUCE);
                        break;
                    case TIMEOUT_USER_LOCK_THEN_ADD:
                        stockPltDTOBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.TIMEOUT_USER_LOCK_THEN_ADD);
                        break;
                    case TIMEOUT_USER_LOCK_THEN_REDUCE:
                        stockPltDTOBuilder.setStockOperate(ProductServiceApiStockService.GoodStockOperateEnum.TIMEOUT_USER_LOCK_THEN_REDUCE);
                        break;
                    default:
                        throw new ApiException(CodeEnums.PARA_ERR.getCode(), "未知的库操作类型:" + d.getStockOperate());
                }
                lockPlatFormList.add(stockPltDTOBuilder.build());
            });
        }
        // The top-level isRemoveAdd applies to the whole batch. An empty or missing item list
        // still builds a request, with no items.
        dtoBuilder.setIsRemoveAdd(stockByListDTO.getIsRemoveAdd());
        dtoBuilder.addAllLockUserStockDtos(lockPlatFormList);
        return dtoBuilder.build();
    }

    private ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO buildUpdateGoodsViewCountDTO(GoodViewCountDTO dto) {
        ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO resultDTO = ProductServiceApiUpdateGoodsViewCount.UpdateGoodsViewCountDTO.newBuilder()
                .setGoodId(dto.getGoodId())
                .setSkuId(dto.getSkuId())
                .setViewcount(dto.getViewcount())
                .build();
        return resultDTO;
    }


    private ProductServiceApiGetDetailByIdList.GetDetailByIdListRequestDTO buildGetDetailByIdListRequestDTO(GetCarGoodDTO carGoodDTO) {
        ProductServiceApiGetDetailByIdList.GetDetailByIdListRequestDTO.Builder dtoBuilder = ProductServiceApiGetDetailByIdList.GetDetailByIdListRequestDTO.newBuilder();
        //未指定模式时默认为1
        dtoBuilder.setMode(carGoodDTO.getMode() != null ? carGoodDTO.getMode() : 1);
        List<ProductServiceApiGetDetailByIdList.GoodIdDTO> goodIdDTOS = Lists.newArrayList();
        if (!CollectionUtils.isEmpty(carGoodDTO.getGoods())) {
            // Goods with a null id are skipped silently. skuId falls back to goodId, and storeId
            // is set only when not blank.
            carGoodDTO.getGoods().stream().filter(g -> g.getGoodId() != null).forEach(g -> {
                ProductServiceApiGetDetailByIdList.GoodIdDTO.Builder ptGoodIdDTOBuilder = ProductServiceApiGetDetailByIdList.GoodIdDTO.newBuilder();
                ptGoodIdDTOBuilder.setGoodId(g.getGoodId());
                ptGoodIdDTOBuilder.setSkuId(g.getSkuId() != null ? g.getSkuId() : g.getGoodId());
                ptGoodIdDTOBuilder.setGroup(g.getGoodGroup());
                if (StringUtils.isNotBlank(g.getStoreId())) {
                    ptGoodIdDTOBuilder.setStoreId(g.getStoreId());
                }
                goodIdDTOS.add(ptGoodIdDTOBuilder.build());
            });
        }
        // Raised when every good was skipped or none were given, before any remote call.
        if (goodIdDTOS.size() == 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "请至少包含一个商品信息查询");
        }
        dtoBuilder.addAllGoods(goodIdDTOS);
        return dtoBuilder.build();
    }

    /**
     * 组装商品列表查询对象
     */
    private ProductServiceApiGetListByPage.GetListByPageRequestDTO buildGetListByPageRequestDTO(GoodsUpByPageDTO dto) {
        // Example: currentPage 5 gives index 4. Null, 0 or 1 give 0, so a negative or zero page
        // never reaches the platform.
        int pageIndex = dto.getCurrentPage() == null ? 0 : (dto.getCurrentPage() - 1) > 0 ? (dto.getCurrentPage() - 1) : 0;
        int pageSize = dto.getPageSize() == null ? 10 : (dto.getPageSize() > 0 ? dto.getPageSize() : 10);
        ProductServiceApiGetListByPage.GetListByPageRequestDTO.Builder builder = ProductServiceApiGetListByPage.GetListByPageRequestDTO.newBuilder();
        //分页从0开始
        builder.setCurrentPage(pageIndex);
        builder.setPageSize(pageSize);
        builder.setGroup(dto.getGroup());

        if (StringUtils.isNotBlank(dto.getGoodName())) {
            builder.setGoodName(dto.getGoodName());
        }
        if (dto.getType() != null) {
            builder.setType(dto.getType());
        }
        // A categoryShowId of 0 is treated the same as absent, so no category filter is sent.
        if (dto.getCategoryShowId() != null && dto.getCategoryShowId() != 0) {
            builder.setCategoryShowId(dto.getCategoryShowId());
        }
        return builder.build();
    }

    /**
     * 组装商品详情查询对象
     */
    private ProductServiceApiGetDetailById.GetDetailByIdRequestDTO buildGetDetailByIdRequestDTO(Long id) {
        // This check guards callers other than getGoodDetail, which returns null for a null id
        // before reaching here.
        if (id == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品ID不能为空哦");
        }
        return ProductServiceApiGetDetailById.GetDetailByIdRequestDTO.newBuilder().setId(id).build();
    }
}
