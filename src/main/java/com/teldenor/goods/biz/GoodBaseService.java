/*
 * Keeps goods records: it reads them through a remote JetCache cache keyed by good id, creates or
 * edits a good together with its good-level stock row, uploads rich-text detail HTML to object
 * storage, changes up/down status, and deletes or resumes goods. Writes run in Spring transactions
 * through the DAOs. Most write paths then either put a freshly built GoodsVO into goodsBaseCache
 * or remove the entry, so the next getGoodsById reloads from the database. updateGoodStatus routes
 * each status change by store id, relation id and business group, and every branch checks stock
 * before allowing UP. The validation helpers rewrite the save DTO in place, so addOrEditBase calls
 * checkDTO before validGoodSaveDTO and reads the DTO only after both have run.
 */
package com.teldenor.goods.biz;

import com.alicp.jetcache.Cache;
import com.alicp.jetcache.anno.CachePenetrationProtect;
import com.alicp.jetcache.anno.CacheType;
import com.alicp.jetcache.anno.CreateCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.teldenor.common.biz.enumerate.BizTypeEnum;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.enumerate.IdGenBizCode;
import com.teldenor.common.biz.enumerate.goods.GoodShareStockEnum;
import com.teldenor.common.biz.enumerate.goods.GoodStatusEnum;
import com.teldenor.common.biz.enumerate.goods.GoodTypeEnum;
import com.teldenor.common.biz.enumerate.goods.StockTypeEnum;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.log.annotation.LogHandle;
import com.teldenor.common.biz.log.enumerate.LogType;
import com.teldenor.common.biz.pojo.request.goods.query.GoodIdDTO;
import com.teldenor.common.biz.pojo.request.goods.query.GoodResumeDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.GoodBatchStatusDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.GoodStatusDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.GoodsSaveDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodTagVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsStockVO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsVO;
import com.teldenor.common.biz.service.GoodCommonService;
import com.teldenor.common.biz.utils.HuaweiOBSClientUtil;
import com.teldenor.common.biz.utils.IdGenUtil;
import com.teldenor.common.biz.utils.LDateUtils;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.goods.biz.community.CommunityCommissionService;
import com.teldenor.goods.biz.parcel.ParcelGoodPlatformService;
import com.teldenor.goods.biz.subject.SubjectGoodPlatformService;
import com.teldenor.goods.persistence.dao.standard.GoodsDao;
import com.teldenor.goods.persistence.dao.standard.GoodsSkuDao;
import com.teldenor.goods.persistence.dao.standard.GoodsStockDao;
import com.teldenor.goods.persistence.dao.subject.GoodsSubjectCouponDao;
import com.teldenor.goods.persistence.po.standard.GGoods;
import com.teldenor.goods.persistence.po.standard.GGoodsSku;
import com.teldenor.goods.persistence.po.standard.GGoodsStock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 商品基础服务
 */
@Slf4j
@Service
public class GoodBaseService {

    /**
     * Remote cache of GoodsVO by good id, with a three-hour lifetime (3 * 60 * 60 = 10800, in
     * JetCache's default unit of seconds). getGoodsById, addOrEditBase and addOrUpdate put
     * entries. Status, delete, detail, resume and show-count changes remove entries so readers see
     * the new row.
     */
    @CreateCache(name = "goods:base:", expire = 3 * 60 * 60, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, GoodsVO> goodsBaseCache;

    /**
     * Supplies per-SKU or per-good stock figures for subject-group goods in
     * updateSingleKDBGoodStatus.
     */
    @Autowired
    private SubjectGoodPlatformService subjectGoodPlatformService;

    /**
     * Supplies stock figures for parcel goods in updateSingleParcelGoodStatus.
     */
    @Autowired
    private ParcelGoodPlatformService parcelGoodPlatformService;

    @Autowired
    private GoodsDao goodsDao;

    @Autowired
    private GoodsStockDao goodsStockDao;

    /**
     * Counts code records per good and SKU; the status handlers compare this count with usable
     * stock for SUBJECT_DYNAMIC goods.
     */
    @Autowired
    private GoodsSubjectCouponDao goodsSubjectCouponDao;

    @Autowired
    private GoodsTagService goodsTagService;

    @Autowired
    private GoodsImageService goodsImageService;

    /**
     * Injected as a lazy proxy, so the real bean is resolved on the first commission lookup in
     * addOrEditBase rather than at startup.
     */
    @Autowired
    @Lazy
    private CommunityCommissionService communityCommissionService;

    /**
     * SKU rows, read and saved by the SKU branches of the status handlers.
     */
    @Autowired
    private GoodsSkuDao goodsSkuDao;
    @Autowired
    private GoodCommonService goodCommonService;

    //region 查询



    public GoodsVO getGoodsById(Long goodId){

        // Cache-aside read. A hit returns the cached VO as is. A miss loads the entity, copies it
        // into a new VO and caches it. An unknown id is never cached, so each lookup of it reaches
        // the DAO again and returns null.
        GoodsVO base = goodsBaseCache.get(goodId);

        if (base == null) {

            GGoods good = goodsDao.findOne(goodId);

            if (good != null) {

                base = new GoodsVO();

                BeanCopyUtils.copyProperties(good, base);

                //设置缓存
                goodsBaseCache.put(goodId, base);

            }

        }

        return base;

    }


    public List<Long> getSupplierIdsByGoodIds(List<Long> goodIds) {
        // Null or empty input returns an empty mutable list without a DAO call.
        if (goodIds == null || goodIds.size() == 0) {
            return Lists.newArrayListWithCapacity(0);
        }

        return goodsDao.getSupplierIdsByGoodIds(goodIds);
    }


    public List<GGoods> getGGoodsByIds(List<Long> goodIds) {

        // Same empty-input guard as getSupplierIdsByGoodIds: no DAO call, and an empty list is
        // returned.
        if (goodIds == null || goodIds.size() == 0) {
            return Lists.newArrayListWithCapacity(0);
        }

        return goodsDao.getGoodsByIds(goodIds);

    }





    //endregion

    //region 新增


    @Transactional(rollbackFor = Exception.class)
    @LogHandle(entities = GGoods.class, type = LogType.GOOD)
    public GoodsVO addOrEditBase(GoodsSaveDTO dto) {



        //1.校验入参，不合法则抛异常
        checkDTO(dto);

        //校验通用的信息
        validGoodSaveDTO(dto);

        //2.确定操作类型： 是更新 or 新增
        GoodsVO base = new GoodsVO();


        // The three prices stay null on add. On edit they hold the good's prices as they stand
        // right after the DTO copy, and the isSkued == 1 branch further down writes them back onto
        // the good.
        GGoods good = null;
        GGoods parentGood = null; // 父商品
        BigDecimal price = null;
        BigDecimal originPrice = null;
        BigDecimal costPrice = null;

        // storeId and, on add, supplierId must be digit strings. Long.parseLong throws
        // NumberFormatException otherwise, and the transaction rolls back.
        long storeId = Long.parseLong(dto.getStoreId());
        long currentTime = LDateUtils.getCurrentMoment();

        //3.转换为商品PO，并保存数据库
        if(dto.getIsAdd()) {
            // A new good gets a random numeric id and a GD business code. The same id and code are
            // written onto its stock row below, which ties the two records together.
            Long goodId = IdGenUtil.getInstance().getRandomId();

            String goodCode = IdGenUtil.getInstance().getBizId(IdGenBizCode.GD);
            good = new GGoods();
            BeanCopyUtils.copyProperties(dto, good);
            good.setGoodId(goodId);
            good.setGoodCode(goodCode);
            good.setGoodGroup(dto.getGroup());
            good.setType(dto.getType());
            good.setCreateTime(currentTime);
            good.setCreateUser(dto.getUserId());
            good.setUpdateUser(dto.getUserId());
            good.setUpdateTime(currentTime);
            good.setStoreId(storeId);
            // New goods always start DOWN with an empty detail file name. They are raised later
            // through updateGoodStatus, and the detail is filled by addOrEditDetailOss.
            good.setStatus(GoodStatusEnum.DOWN.getCode());
            good.setGoodsDetailOss("");

            // A null groupStock in the DTO defaults to NOT_SHARE, meaning the good uses its own
            // stock row rather than a parent's.
            good.setGroupStock(dto.getGroupStock()!=null?dto.getGroupStock():GoodShareStockEnum.NOT_SHARE.getCode());
            good.setSupplierId(Long.parseLong(dto.getSupplierId()));
            // This overwrites the goodGroup set from getGroup a few lines up, so a new good ends
            // with the DTO's goodGroup value.
            good.setGoodGroup(dto.getGoodGroup());



            // The good-level stock row uses skuId equal to goodId and type GOOD. The status
            // handlers use the same convention when no SKU id is given, since skuId then falls
            // back to goodId. Total, usable and current quantity all start at the DTO qty; for
            // example, qty 50 gives 50 for each.
            GGoodsStock stock = new GGoodsStock();
            stock.setId(IdGenUtil.getInstance().getRandomId());
            stock.setGoodId(goodId);
            stock.setCode(IdGenUtil.getInstance().getBizId(IdGenBizCode.STOCK));
            stock.setGoodCode(goodCode);
            stock.setTotalQty(dto.getQty());
            stock.setSkuId(goodId);
            stock.setType(StockTypeEnum.GOOD.getCode());
            stock.setUsableQty(dto.getQty());
            stock.setCurrentQty(dto.getQty());
            stock.setCreateTime(currentTime);
            stock.setUpdateTime(currentTime);

            goodsStockDao.save(stock);

            //入参库存方便返回VO
            base.setQty(stock.getTotalQty());

        }else {
            // Edit path. checkDTO already required a goodId, but it must also parse as a long, or
            // NumberFormatException is thrown before the existence check.
            good = goodsDao.findOne(Long.parseLong(dto.getGoodId()));

            //编辑的时候不能修改供应链信息
            dto.setSupplierId(null);

            //校验商品和库存是否存在
            if(good==null) {
                log.warn("base,商品不存在，id={}", dto.getGoodId());
                throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "商品不存在");
            }
            //上架中的商品不能待编辑
            if(good.getStatus() == GoodStatusEnum.UP.getCode()){
                // Only the UP status code blocks editing; DOWN and every other status code may be
                // edited.
                throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "上架中的商品不能编辑");
            }
            //获取父商品
            if(good.getRelationGoodId()>0){
                // A relationGoodId above zero marks a good copied from a group good. The parent is
                // loaded so the sale window can be checked against it further down. A missing
                // parent leaves parentGood null and skips that check.
                parentGood = goodsDao.findOne(good.getRelationGoodId());
            }


            //记录单品价格
            //主要价格在规格中设置
            BeanCopyUtils.copyProperties(dto, good);
            price = good.getPrice();
            originPrice = good.getOriginalPrice();
            costPrice = good.getCostPrice();
            good.setUpdateTime(LDateUtils.getCurrentMoment());
            good.setUpdateUser(dto.getUserId());

            // Editing needs the good-level stock row. The returned VO reports current, ordered and
            // usable quantity from that row, not the quantity sent in the DTO.
            GGoodsStock stock = goodsStockDao.getSingleGoodById(good.getGoodId());
            if(stock==null) {
                log.warn("base,商品库存信息不存在，id={}", dto.getGoodId());
                throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "商品库存信息不存在");
            }

            //入参库存方便返回VO
            base.setQty(stock.getCurrentQty());
            base.setOrderQty(stock.getOrderQty());
            base.setUsableQty(stock.getUsableQty());

        }

        //标签处理
        if(dto.getTagShowVOList()!=null&&dto.getTagShowVOList().size()>0) {
        	// Tag ids are stored as one comma-joined string, so ["3", "7"] becomes "3,7", and
        	// getTagListByIds splits it back. A null or empty list leaves goodsTag as the DTO copy
        	// left it.
        	good.setGoodsTag(String.join(",", dto.getTagShowVOList()));
        }

        //处理商品多媒体数据
        goodsImageService.addOrReplaceGoodImages(good.getGoodId(), dto.getDetailImages());
        // validGoodSaveDTO rejects a null or empty detailImages list, so the get(0) calls below
        // always find an element. A blank square image falls back to that first image.
        goodsImageService.addOrReplaceVedios(good.getGoodId(), dto.getVideos());

        //主图（矩形）
        good.setMainRectangleImage(dto.getDetailImages().get(0));
        //主图（正方形）
        good.setMainSquareImage(StringUtils.isNotBlank(dto.getMainSquareImage())? dto.getMainSquareImage() : dto.getDetailImages().get(0));

        //设置了规格
        if(good.getIsSkued()==1){
            // SKU-enabled goods take their selling prices from their SKUs, so the captured prices
            // are restored and the commission check in the next branch is skipped.
            good.setPrice(price);
            good.setOriginalPrice(originPrice);
            good.setCostPrice(costPrice);
        }else if(!dto.getIsAdd()){
            //获取售价
            BigDecimal goodSalePrice = good.getStoreId() == 0 ? good.getGroupPrice() : good.getPrice();

            //校验佣金设置
            if(goodSalePrice == null || goodSalePrice.compareTo(BigDecimal.ZERO)<=0){
                // A group good (store id 0) sells at groupPrice and any other good at price. A
                // null, zero or negative sale price fails here, before any commission lookup.
                throw new ApiException(CodeEnums.PARA_ERR.getCode(),"更改的商品售价不能低于设置的佣金");
            }
            //总佣金承担
            BigDecimal totalCommission = communityCommissionService.getTotalCommissionBySkuId(good.getGoodId(), good.getGoodId(),goodSalePrice,good.getGoodGroup());
            //集团商品不校验
            if(totalCommission!=null && !"0".equals(dto.getStoreId())
                    && (good.getGoodGroup() == BizTypeEnum.PARCEL.getCode() || good.getGoodGroup() == BizTypeEnum.SUBJECT.getCode())){
                // For store goods in the parcel or subject group, the DTO groupPrice is the
                // promotion cost and must cover the total commission. With a total of 5.00, a
                // groupPrice of 4.99 throws and 5.00 passes. A null total skips the check.
                BigDecimal promotionCost =  dto.getGroupPrice();
                log.info(">>>>> promotion:{}, total:{}<<<<<", promotionCost, totalCommission);
                if (promotionCost == null || promotionCost.compareTo(totalCommission)<0) { // promotionCost < totalCommission
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(),"更改的推广费不能低于佣金设置总和");
                }
            }
        }
        // validGoodSaveDTO has already replaced a null groupPrice with zero, so after that call
        // the null test passes. The DTO groupPrice is copied onto the good only for group goods
        // and for subject or parcel goods.
        if(dto.getGroupPrice()!=null
                &&
                ("0".equals(dto.getStoreId())
                        || good.getGoodGroup() == BizTypeEnum.SUBJECT.getCode()
                        || good.getGoodGroup() == BizTypeEnum.PARCEL.getCode())){
            good.setGroupPrice(dto.getGroupPrice());
        }

        // 时间以 yyyyMMddHHmmss 格式的数字存储
        long saleTimeStart = Long.parseLong(LDateUtils.getDateByMill(dto.getGoodsSalesTimes().get(0),"yyyyMMddHHmmss"));
        // Epoch milliseconds are formatted as fixed-width yyyyMMddHHmmss digits and parsed to
        // long. These longs keep the same order as the times, which is why the window checks below
        // compare them directly. validGoodSaveDTO guarantees at least two sale times.
        long saleTimeEnd = Long.parseLong(LDateUtils.getDateByMill(dto.getGoodsSalesTimes().get(1),"yyyyMMddHHmmss"));
       
        //集团商品要校验子商品销售时间
        if(good.getStoreId() == 0){
            // A group good's window must cover all of its children. The child with the earliest
            // start may not start before saleTimeStart, and the child with the latest end may not
            // end after saleTimeEnd. A null result, as with no children, skips that check.
            GGoods minStartTimeChild = goodsDao.getMinChildSaleStartTime(good.getGoodId());
            GGoods maxEndTimeChild = goodsDao.getMaxChildSaleEndTime(good.getGoodId());
            if(minStartTimeChild != null
                    && minStartTimeChild.getGoodsSalesBeginTime() < saleTimeStart){
                throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商户ID:【"+ minStartTimeChild.getStoreId() + "】的商品：【"+minStartTimeChild.getTitle()+"】的销售开始时间比当前设置的开始时间早");
            }
            if(maxEndTimeChild!=null && maxEndTimeChild.getGoodsSalesEndTime() >  saleTimeEnd){
                throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商户ID:【" + maxEndTimeChild.getStoreId() + "】的商品：【"+maxEndTimeChild.getTitle()+"】的销售结束时间比当前设置的结束时间晚");
            }
        }

        //校验集团商品
        if(parentGood != null && parentGood.getIsDeleteTime()==0){

            // A child whose parent is not deleted (isDeleteTime 0) must sell inside the parent's
            // window. Equal bounds pass; one unit earlier or later throws.
            if( saleTimeStart<parentGood.getGoodsSalesBeginTime() 
            		|| saleTimeEnd>parentGood.getGoodsSalesEndTime() ) {
            	throw new ApiException(CodeEnums.PARA_ERR.getCode(),"销售时间设置有误，不能超过集团商品的销售时间范围");
            }

        }

        good.setGoodsSalesBeginTime(saleTimeStart);
        good.setGoodsSalesEndTime(saleTimeEnd);
        // A show list of any size other than two, or null, falls back to the sale window.
        if(dto.getGoodsShowTimes() != null 
        		&& dto.getGoodsShowTimes().size()==2) {

            good.setGoodsShowBeginTime(Long.parseLong(LDateUtils.getDateByMill(dto.getGoodsShowTimes().get(0),"yyyyMMddHHmmss")));
            good.setGoodsShowEndTime(Long.parseLong(LDateUtils.getDateByMill(dto.getGoodsShowTimes().get(1),"yyyyMMddHHmmss")));
        	
        }else {
            // 未设置展示时间时使用销售时间
            good.setGoodsShowBeginTime(Long.parseLong(LDateUtils.getDateByMill(dto.getGoodsSalesTimes().get(0),"yyyyMMddHHmmss")));
            good.setGoodsShowEndTime(Long.parseLong(LDateUtils.getDateByMill(dto.getGoodsSalesTimes().get(1),"yyyyMMddHHmmss")));
        }

        //设置售后
        if(good.getGoodGroup()==BizTypeEnum.PARCEL.getCode()){//仅零售业务下生效
            // After-sale types are stored comma-joined, so [1, 3] becomes "1,3". An empty or null
            // list keeps the current value, and non-parcel goods never set it here.
            if(!CollectionUtils.isEmpty(dto.getAfterSaleType())){
                String afterSales = dto.getAfterSaleType().stream().map(s -> String.valueOf(s)).collect(Collectors.joining(","));
                good.setAfterSaleType(afterSales);
            }
        }

        // This is the only save of the good row. Any exception above leaves it unwritten, and
        // rollbackFor = Exception.class also undoes the stock row saved on add.
        goodsDao.save(good);

        //保证商品VO的数据完整性
        BeanCopyUtils.copyProperties(good,base);
        // copyByGroup is 1 for a good that has a parent group good, otherwise 0.
        base.setCopyByGroup(good.getRelationGoodId()>0?1:0);

        //视频VO
        base.setVideos(dto.getVideos());

        //獲取售後
        if(StringUtils.isNotBlank(good.getAfterSaleType())){
            // Parses the stored string back and drops each non-numeric piece, so "1,,x,3" gives
            // [1, 3].
            List<Integer> afterSaleType = Arrays.asList(good.getAfterSaleType().split(",")).stream().filter(s -> StringUtils.isNumeric(s)).map(s -> Integer.parseInt(s)).collect(Collectors.toList());
            base.setAfterSaleType(afterSaleType);
        }

        //标签VO
        if (StringUtils.isNotBlank(good.getGoodsTag())) {
            // Stored tag ids are resolved to tag VOs; unknown or disabled tags are left out.
            base.setTagShowVOList(getTagListByIds(good.getGoodsTag()));
        }

        //图片VO
        base.setDetailImages(dto.getDetailImages());
        // The supplier name is echoed from the DTO, not looked up, and only when supplierId is
        // positive.
        if ( good.getSupplierId() > 0) base.setSupplierName(dto.getSupplierName());

        // The stored yyyyMMddHHmmss longs are parsed back to epoch milliseconds as strings,
        // reversing the formatting done before the save.
        List<Long> saleTimes = Lists.newArrayListWithCapacity(2);
        //销售时间
        saleTimes.add(LDateUtils.convertStrToMillSec(String.valueOf(good.getGoodsSalesBeginTime()),"yyyyMMddHHmmss"));
        saleTimes.add(LDateUtils.convertStrToMillSec(String.valueOf(good.getGoodsSalesEndTime()),"yyyyMMddHHmmss"));
        base.setGoodsSalesTimes(saleTimes);

        //展示时间
        List<Long> showTimes = Lists.newArrayListWithCapacity(2);
        // Show times are returned only when both stored values are positive; otherwise the list is
        // empty, not null. The cache is then overwritten with this VO, which carries more fields
        // than the plain copy getGoodsById caches.
        if(good.getGoodsShowBeginTime()>0&&good.getGoodsShowEndTime()>0){
            showTimes.add(LDateUtils.convertStrToMillSec(String.valueOf(good.getGoodsShowBeginTime()),"yyyyMMddHHmmss"));
            showTimes.add(LDateUtils.convertStrToMillSec(String.valueOf(good.getGoodsShowEndTime()),"yyyyMMddHHmmss"));
        }
        base.setGoodsShowTimes(showTimes);

        //设置缓存
        goodsBaseCache.put(good.getGoodId(), base);
        return base;
    }

    @Transactional(rollbackFor = Exception.class)
    public String addOrEditDetailOss(String goodsDetailOss, String goodId) {

        // goodId must be a non-blank digit string. StringUtils.isNumeric rejects signs and decimal
        // points, so "-1" and "1.0" both fail.
        if(StringUtils.isBlank(goodId) || !StringUtils.isNumeric(goodId)){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"商品ID有误");
        }

        if(StringUtils.isBlank(goodsDetailOss)){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"富文本不能为空");
        }

        // A good with isDeleteTime above zero counts as deleted and is treated as not found.
        GGoods good = goodsDao.findOne(Long.parseLong(goodId));
        if(good == null || good.getIsDeleteTime() > 0){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未找到相关的商品信息");
        }

        // The object name comes from goodCode, so a given good always uploads its detail under the
        // same name, <goodCode>_detail.html.
        String fileName = good.getGoodCode()+"_detail.html";
        String uploadUrl = uploadOSS(goodsDetailOss,fileName);

        // The HTML is known to be non-blank at this point, so a blank result means the storage
        // utility returned no URL.
        if(StringUtils.isBlank(uploadUrl)){
            throw new ApiException(CodeEnums.SYSTEM_ERR.getCode(),String.format("商品【%s】保存富文本失败",good.getGoodId()));
        }

        // Only the file name is stored, not the returned URL. The cached VO is dropped so the next
        // read sees the new name.
        goodsDao.updateDetailOss(good.getGoodId(),fileName);
        goodsBaseCache.remove(good.getGoodId());

        return uploadUrl;

    }


    //endregion

    //region 更新


    /**
     * 商品下架、商品上架、商品上架定时、商品上架取消
     */
    @Transactional(rollbackFor = Exception.class)
    @LogHandle(type = LogType.GOOD,entities = GGoods.class)
    public void updateGoodStatus(GoodStatusDTO dto) {

        //0 校验商品是否存在
        validGoodExist(String.valueOf(dto.getGoodId()));

        //1、校验状态是否合法
        if (!GoodStatusEnum.checkCode(dto.getStatus())) {
            // validGoodExist above has already required the id to be a numeric string of an
            // existing good, so the parse below does not fail.
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未支持的状态类型");
        }

        // Routing: store id 0 means a group good, and a store good with a relation id is a child
        // of a group good. Any other good is dispatched by goodGroup to the parcel, subject or
        // general handler, and goods in no listed group go to the general one.
        GGoods good = goodsDao.findOne(Long.parseLong(dto.getGoodId()));

        //整体更新集团商品的状态
        //减少流程， 操作集团商品的时候直接连动子商品
        if ( good.getStoreId() == 0 ) {

            updateGroupGoodStatus(dto,good);

        }else if(good.getRelationGoodId() > 0 && good.getStoreId() > 0){
            // 店铺商品修改状态(集团的子商品)

            updateChildGoodStatus(dto,good);

        }else if(good.getGoodGroup() == BizTypeEnum.PARCEL.getCode()){

            // 零售商品
            updateSingleParcelGoodStatus(dto,good);

        }else if(good.getGoodGroup() == BizTypeEnum.SUBJECT.getCode()){
            //课代表商品
            updateSingleKDBGoodStatus(dto,good);
        }else{
            //社区团购商品(未剥离的课代表商品)

            // 更新商品状态(未剥离的社区团购商品)
            updateSingleGoodStatus(dto,good);

        }

    }



    @Transactional(rollbackFor = Exception.class)
    public int openGoodSku(Long goodId){

        if(goodId==null){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"开启SKU,商品ID不能为空");
        }

        // Returns the DAO's row count. This path does not clear the cached VO.
        return goodsDao.openSku(goodId);
    }





    private void updateGroupGoodStatus(GoodStatusDTO dto, GGoods good){
        long now = Instant.now().toEpochMilli();
        // Raising a group good checks only its own stock row and leaves its children alone. Any
        // other status is pushed down to each child whose status differs. Those children are saved
        // together after the parent.
        List<GGoods> changedChildren = Lists.newArrayList();
        int origialStatus = good.getStatus();

        if(dto.getStatus() == GoodStatusEnum.UP.getCode()){

            // 集团商品上架，使用 集团商品库存
            // 集团商品需要校验库存

            GGoodsStock stock = goodsStockDao.getSingleGoodById(good.getGoodId());
            // Usable quantity must be at least 1 for a group good to go up.
            if(stock == null){
                throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未找到相关集团商品的库存信息");
            }else if(stock.getUsableQty() <= 0){
                throw new ApiException(CodeEnums.PARA_ERR.getCode(),"库存不足，该集团商品无法上架");
            }

        }else {

            // 获取集团商品相关的子商品,同时修改子商品
            List<GGoods> children = goodsDao.getChildrenByParentId(good.getGoodId());
            if(children.size()>0){

                children.stream().forEach(c -> {
                    //状态不同才允许修改，减少无意义的刷新缓存
                    if (c.getStatus() != dto.getStatus()) {
                        c.setStatus(dto.getStatus());
                        c.setUpdateTime(LDateUtils.getCurrentMoment());
                        changedChildren.add(c);
                    }
                });

            }
        }
        //更新集团状态的前提是因为状态不同
        if(origialStatus != dto.getStatus()){
            good.setStatus(dto.getStatus());
            good.setUpdateTime(LDateUtils.getCurrentMoment());
            // The parent is written and flushed, and its cache entry dropped, only when its status
            // code actually changes.
            goodsDao.saveAndFlush(good);
            goodsBaseCache.remove(good.getGoodId());
        }

        if(changedChildren.size()>0){
            // Children are saved as one batch and their cache entries removed as one set of ids.
            goodsDao.save(changedChildren);
            goodsBaseCache.removeAll(changedChildren.stream().map(c -> c.getGoodId()).collect(Collectors.toSet()));

        }
    }

    private void updateChildGoodStatus(GoodStatusDTO dto, GGoods good){
        // Lowering a child needs no checks. Raising it needs an UP parent and usable stock.
        long currentDateTime = LDateUtils.getCurrentMoment();
        int origialStatus = good.getStatus();

        //集团商品是否存在
        GGoods parent = goodsDao.findOne(good.getRelationGoodId());
        if(parent == null){
            //集团商品不存在，不允许修改状态
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "未找到相关集团商品的库存信息");
        }

        //判断集团商品状态，以及库存
        //
        //  保持集团商品状态正确
        if(dto.getStatus() == GoodStatusEnum.UP.getCode()){
            //判断父商品状态，是不是上下架状态
            //上架才需要判断
            //父商品是上下架的，所以，要返回到父商品详情自己上下架
            if(parent.getStatus() != GoodStatusEnum.UP.getCode()) {
                throw new ApiException(CodeEnums.SYS_BIZ_ERR.getCode(), "所属的集团商品不为上架状态，无法上架");
            }
            // When the parent shares stock, the parent's row is checked; otherwise the child's own
            // row is. For example, a SHARE parent with usable 0 keeps every child down, even a
            // child whose own row has stock.
            GGoodsStock stock = goodsStockDao.getSingleGoodById(parent.getGroupStock() == GoodShareStockEnum.SHARE.getCode()?parent.getGoodId():good.getGoodId());
            if(stock == null){
                throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未找到相关商品的库存信息,无法判断是否可上架");
            }else if(stock.getUsableQty()<=0){
                throw new ApiException(CodeEnums.PARA_ERR.getCode(),"库存不足，商品无法上架");
            }
        }


        if(origialStatus != dto.getStatus()){
            good.setStatus(dto.getStatus());
            good.setUpdateTime(currentDateTime);
            goodsDao.saveAndFlush(good);
            goodsBaseCache.remove(good.getGoodId());
        }

    }

    private void updateSingleKDBGoodStatus(GoodStatusDTO dto, GGoods good){

        long currentTime = LDateUtils.getCurrentMoment();
        long goodId = Long.parseLong(dto.getGoodId());
        // When the DTO skuId is not a digit string, skuId falls back to goodId, which selects the
        // whole-good branch below.
        long skuId = StringUtils.isNumeric(dto.getSkuId())? Long.parseLong(dto.getSkuId()) : goodId;

        if(goodId != skuId){

            if(!StringUtils.isNumeric(dto.getSkuId())){
                throw new ApiException(CodeEnums.PARA_ERR.getCode()," SKUID有误哦");
            }

            GGoodsSku sku = goodsSkuDao.getSku(goodId,skuId);

            if(sku==null){
                throw new ApiException(CodeEnums.PARA_ERR.getCode()," 未找到相关的sku");
            }
            int origialStatus = sku.getStatus();

            if(dto.getStatus() == GoodStatusEnum.UP.getCode()){
                //上架 判断库存
                GoodsStockVO stockVO = subjectGoodPlatformService.getStockInfo(goodId,skuId);
                // This branch rejects only a null or negative usable quantity, so a usable
                // quantity of 0 passes here.
                if(stockVO.getUsableQty()==null || stockVO.getUsableQty()<0){
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(),"规格库存不足，该商品无法上架");
                }else if (good.getType() == GoodTypeEnum.SUBJECT_DYNAMIC.getCode()) {
                    //校验一下课代表兑换码
                    int recordNum = goodsSubjectCouponDao.getRecordCount((goodId),skuId);
                    // For SUBJECT_DYNAMIC goods, the code records for this good and SKU must
                    // number at least the usable stock. With 10 usable, 9 records throw and 10
                    // pass.
                    if(recordNum < stockVO.getUsableQty()){
                        throw new ApiException(CodeEnums.PARA_ERR.getCode()," 课代表兑换码不足，该商品无法上架 ");
                    }
                }
            }

            if(dto.getStatus() == GoodStatusEnum.DOWN.getCode()){
                //下架 判断是否有规格继续上架
                //规格有一个上架，则保持集团的商品上架状态
                int upCount = goodsSkuDao.getUpCountExcluedSku(goodId,skuId);
                if(upCount==0){
                    good.setStatus(GoodStatusEnum.DOWN.getCode());
                    good.setUpdateTime(currentTime);
                    goodsDao.save(good);
                }
            }

            // The SKU row is saved, and the cache entry removed, only when the SKU's status code
            // changes.
            if(origialStatus!=dto.getStatus().intValue()){
                sku.setUpdateTime(currentTime);
                sku.setStatus(dto.getStatus());
                goodsSkuDao.save(sku);
                goodsBaseCache.remove(good.getGoodId());
            }

        }else{

            //规格一样，说明规格商品没有开启规格

            int origialStatus = good.getStatus();
            if(dto.getStatus() == GoodStatusEnum.UP.getCode()){
                // 商品没开启规格，单独判断商品库存
                if(good.getIsSkued() == 1){
                    // A SKU-enabled good can be raised as a whole only when at least one of its
                    // SKUs is already up.
                    int upCount = goodsSkuDao.getUpCount(goodId);
                    if(upCount==0){
                        throw new ApiException(CodeEnums.PARA_ERR.getCode()," 当前商品没有规格上架，上架失败 ");
                    }
                }else{
                    //不存在规格，直接判断库存
                    GoodsStockVO stockVO = subjectGoodPlatformService.getStockInfo(goodId,skuId);
                    // Without SKUs, the good-level stock must have at least 1 usable unit, and
                    // SUBJECT_DYNAMIC goods also need enough code records.
                    if(stockVO.getUsableQty() <= 0){
                        throw new ApiException(CodeEnums.PARA_ERR.getCode(),"库存不足，该商品无法上架");
                    }else if (good.getType() == GoodTypeEnum.SUBJECT_DYNAMIC.getCode() && good.getIsSkued()==0){
                        // 课程单品上架，校验一下课代表兑换码
                        int recordNum = goodsSubjectCouponDao.getRecordCount(goodId, goodId);
                        if(recordNum < stockVO.getUsableQty()){
                            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "课代表兑换码不足，该商品无法上架");
                        }
                    }
                }
            }

            if (dto.getStatus() != null  && dto.getStatus().intValue()!=origialStatus) {
                good.setStatus(dto.getStatus());
                good.setUpdateTime(currentTime);
                goodsDao.save(good);
                goodsBaseCache.remove(good.getGoodId());
            }

        }

    }

    private void updateSingleParcelGoodStatus(GoodStatusDTO dto, GGoods good){

        // Same flow as the subject handler, but stock comes from the parcel platform service,
        // there is no code-record check, and a usable quantity of 0 blocks raising.
        long currentTime = LDateUtils.getCurrentMoment();
        long goodId = Long.parseLong(dto.getGoodId());
        long skuId = StringUtils.isNumeric(dto.getSkuId()) ? Long.parseLong(dto.getSkuId()) : goodId;

        if(goodId != skuId){

            if(!StringUtils.isNumeric(dto.getSkuId())){
                throw new ApiException(CodeEnums.PARA_ERR.getCode()," SKUID有误哦 ");
            }

            GGoodsSku sku = goodsSkuDao.getSku(goodId,skuId);

            if(sku==null){
                throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未找到相关的sku");
            }
            int origialStatus = sku.getStatus();

            if(dto.getStatus() == GoodStatusEnum.UP.getCode()){
                // 判断库存
                GoodsStockVO stockVO = parcelGoodPlatformService.getStockInfo(goodId,skuId);
                // At least 1 usable unit is needed for this SKU to go up.
                if(stockVO.getUsableQty() <= 0){
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(),"规格库存不足，该商品无法上架");
                }
            }

            if(dto.getStatus() == GoodStatusEnum.DOWN.getCode()){
                //判断是否有规格继续上架
                //没有其他规格上架，则商品也下架
                int upCount = goodsSkuDao.getUpCountExcluedSku(goodId,skuId);
                // If the count for the other SKUs is zero, the good is lowered along with this
                // SKU.
                if(upCount == 0){
                    good.setStatus(GoodStatusEnum.DOWN.getCode());
                    good.setUpdateTime(currentTime);
                    goodsDao.save(good);
                }
            }

            if(dto.getStatus() != null && dto.getStatus().intValue() != origialStatus){
                sku.setUpdateTime(currentTime);
                sku.setStatus(dto.getStatus());
                goodsSkuDao.save(sku);
                goodsBaseCache.remove(good.getGoodId());
            }

        }else{

            //规格一样，说明规格商品没有开启规格

            int origialStatus = good.getStatus();
            if(dto.getStatus() == GoodStatusEnum.UP.getCode()){
                //商品没开启规格，单独判断商品库存
                if(good.getIsSkued() == 1){
                    int upCount = goodsSkuDao.getUpCount(goodId);
                    if(upCount==0){
                        throw new ApiException(CodeEnums.PARA_ERR.getCode()," 当前商品没有规格上架，上架失败 ");
                    }
                }else{
                    // 不存在规格，直接判断库存
                    GoodsStockVO stockVO = parcelGoodPlatformService.getStockInfo(goodId,skuId);
                    // Without SKUs, a usable quantity of zero or less blocks raising the good.
                    if(stockVO.getUsableQty() <= 0){
                        throw new ApiException(CodeEnums.PARA_ERR.getCode(),"库存不足，该商品无法上架");
                    }
                }
            }

            if(origialStatus != dto.getStatus().intValue()){
                good.setUpdateTime(currentTime);
                good.setStatus(dto.getStatus());
                goodsDao.saveAndFlush(good);
                goodsBaseCache.remove(good.getGoodId());
            }

        }

    }

    private void updateSingleGoodStatus(GoodStatusDTO dto, GGoods good){

        // General handler. Stock rows are read directly from goodsStockDao, per SKU through
        // getBySku or the good-level row, and a missing row is an error. resume also calls this
        // method with no skuId, so it always takes the whole-good branch.
        long currentTime = LDateUtils.getCurrentMoment();
        long goodId = Long.parseLong(dto.getGoodId());
        long skuId = StringUtils.isNumeric(dto.getSkuId()) ? Long.parseLong(dto.getSkuId()) : goodId;

        if(goodId != skuId){

            if(!StringUtils.isNumeric(dto.getSkuId())){
                throw new ApiException(CodeEnums.PARA_ERR.getCode(),"SKUID有误哦");
            }

            GGoodsSku sku = goodsSkuDao.getSku(goodId,skuId);

            if(sku==null){
                throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未找到相关的sku");
            }
            int origialStatus = sku.getStatus();

            if(dto.getStatus() == GoodStatusEnum.UP.getCode()){
                //上架 判断规格库存
                GGoodsStock stock = goodsStockDao.getBySku(goodId,skuId);
                if(stock==null){
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未找到相关商品的规格库存信息");
                }else if(stock.getUsableQty()<=0){
                    throw new ApiException(CodeEnums.PARA_ERR.getCode(),"规格库存不足，该商品无法上架");
                } else if (good.getType() == GoodTypeEnum.SUBJECT_DYNAMIC.getCode()) {
                    //课代表课程上架，校验一下课代表兑换码
                    int recordNum = goodsSubjectCouponDao.getRecordCount((goodId),skuId);
                    if(recordNum < stock.getUsableQty()){
                        throw new ApiException(CodeEnums.PARA_ERR.getCode(),"课代表兑换码不足，该商品无法上架");
                    }
                }
            }

            if(dto.getStatus() == GoodStatusEnum.DOWN.getCode()){
                //下架 判断是否有规格继续上架
                //规格有一个上架，则保持集团的商品上架状态
                int upCount = goodsSkuDao.getUpCountExcluedSku(goodId,skuId);
                // If the other SKUs count as zero, the good is lowered too.
                if(upCount==0){
                    good.setUpdateTime(currentTime);
                    good.setStatus(GoodStatusEnum.DOWN.getCode());
                    goodsDao.save(good);
                }
            }

            if(origialStatus!=dto.getStatus().intValue()){
                sku.setStatus(dto.getStatus());
                sku.setUpdateTime(currentTime);
                goodsSkuDao.save(sku);
                goodsBaseCache.remove(good.getGoodId());
            }

        }else{

            //规格一样，说明规格商品没有开启规格
            int origialStatus = good.getStatus();
            if(dto.getStatus() == GoodStatusEnum.UP.getCode()){
                //商品没开启规格，单独判断商品库存
                if(good.getIsSkued() == 1){
                    int upCount = goodsSkuDao.getUpCount(goodId);
                    if(upCount==0){
                        throw new ApiException(CodeEnums.PARA_ERR.getCode(),"当前商品没有规格上架，上架失败");
                    }
                }else{
                    // 不存在规格，直接判断库存
                    GGoodsStock stock = goodsStockDao.getSingleGoodById(good.getGoodId());
                    if(stock==null){
                        throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未找到相关商品的库存信息");
                    }else if(stock.getUsableQty()<=0){
                        throw new ApiException(CodeEnums.PARA_ERR.getCode(),"库存不足，该商品无法上架");
                    } else if (good.getType() == GoodTypeEnum.SUBJECT_DYNAMIC.getCode() && good.getIsSkued() == 0) {
                        // 课程单品上架，校验一下课代表兑换码
                        int recordNum = goodsSubjectCouponDao.getRecordCount(goodId, goodId);
                        if(recordNum < stock.getUsableQty()){
                            throw new ApiException(CodeEnums.PARA_ERR.getCode(), " 课代表兑换码不足，该商品无法上架");
                        }
                    }
                }
            }

            // The row is flushed and the cache cleared only when the status code changes.
            if(origialStatus != dto.getStatus().intValue()){
                good.setUpdateTime(currentTime);
                good.setStatus(dto.getStatus());
                goodsDao.saveAndFlush(good);
                goodsBaseCache.remove(good.getGoodId());
            }

        }

    }

    /**
     * 批量更新商品状态
     */
    @Transactional(rollbackFor = Exception.class)
    public String batchUpdateGoods(GoodBatchStatusDTO dto){
        //1.校验
        String validResult = validGoodStatusChangeable(dto.getGoodIds(), dto.getStatus());

        //2.变更状态
        if(dto.getGoodIds().size() > 0 ){
            // validGoodStatusChangeable has already cut dto.getGoodIds() down, in place, to the
            // ids that passed. Only those are updated, and their cache entries removed. If none
            // passed, nothing is written and only the message is returned.
            goodsDao.batchUpdateGoodStatus(dto.getGoodIds(), dto.getStatus());
            //清除商品的缓存信息
            goodsBaseCache.removeAll(Sets.newHashSet(dto.getGoodIds()));
        }

        // The text lists why each skipped id was skipped; it is empty when every id passed.
        return validResult;
    }

    /**
     * 是否可以上架
     */
    private String validGoodStatusChangeable(List<Long> goodIds,Integer status){

        // The status code is checked before the list, so an unknown status fails even with an
        // empty list. A null or empty list then throws.
        if(!GoodStatusEnum.checkCode(status)){
            throw new ApiException(CodeEnums.SYS_BIZ_ERR.getCode(),"未知的变更状态:" + status);
        }

        if(goodIds == null || goodIds.size()==0){
            throw new ApiException(CodeEnums.SYS_BIZ_ERR.getCode(),"请至少选择一个商品");
        }

        StringBuilder msgBuilder = new StringBuilder();

        List<Long> updatableGoods = Lists.newArrayList();

        // Each id is checked on its own. A failing id appends a line to the message and is
        // skipped, but a child whose group good cannot be found throws and aborts the whole batch.
        goodIds.stream().forEach(
            g -> {

                //商品是否存在
                GGoods good = goodsDao.findOne(g);
                if(good == null){
                    msgBuilder.append("未找到相关商品【"+g+"】的信息 \n\r");
                    return ;
                }
                //集团商品
                GGoods groupGood = null;
                //子商品上架，看集团
                if(good.getRelationGoodId() > 0 && good.getStoreId()>0){

                    groupGood = goodsDao.findOne(good.getRelationGoodId());
                    if(groupGood == null){
                        throw new ApiException(CodeEnums.SYS_BIZ_ERR.getCode(),"未找到ID:"+good.getRelationGoodId()+",的集团商品");
                    }

                }

                //判断集团商品
                if(status == GoodStatusEnum.UP.getCode()){
                    if(groupGood != null && groupGood.getStatus() != GoodStatusEnum.UP.getCode() ){
                        msgBuilder.append("集团商品【"+groupGood.getTitle()+"】目前不是上架状态，不能上架 \n\r");
                        return ;
                    }
                    //判断子商品库存信息
                    if( groupGood!=null && groupGood.getGroupStock() == GoodShareStockEnum.SHARE.getCode() ){
                        // 库存共享
                        GGoodsStock groupStock = goodsStockDao.getSingleGoodById(groupGood.getGoodId());
                        if(groupStock==null){
                            msgBuilder.append("未找到相关集团商品【"+groupGood.getTitle()+"】的库存信息 \n\r");
                            return;
                        }else if(groupStock.getUsableQty()<=0){
                            msgBuilder.append("集团商品【"+groupGood.getTitle()+"】库存不足，无法上架 \r");
                            return;
                        }
                    }else{
                        // 库存独享
                        GGoodsStock stock = goodsStockDao.getSingleGoodById(good.getGoodId());
                        if(stock==null){
                            msgBuilder.append("未找到相关商品【"+good.getTitle()+"】的库存信息 \n\r");
                            return;
                        }else if(stock.getUsableQty() <= 0){
                            msgBuilder.append("商品【"+good.getTitle()+"】库存不足，无法上架 \r");
                            return;
                        }
                    }
                }
                updatableGoods.add(g);
            }
        );
        // The caller's list is cleared and refilled, so it must be mutable. For ids [1, 2, 3]
        // where 2 fails, the list becomes [1, 3].
        goodIds.clear();
        goodIds.addAll(updatableGoods);
        return msgBuilder.toString();
    }





    /**
     * 上架
     * 下架
     * 取消定时上架
     */
    private void updateSkuGoodStatus(GoodStatusDTO dto){

        // A numeric skuId selects that one SKU; otherwise every SKU of the good is processed.
        List<GGoodsSku> skus = StringUtils.isNumeric(dto.getSkuId())?
                goodsSkuDao.getSkuByIds(Arrays.asList(Long.parseLong(dto.getSkuId()))):
                goodsSkuDao.getSkuByGoodId(Long.parseLong(dto.getGoodId()));

        if(skus.size()>0){

            // Sale times come from the cached or freshly loaded VO, and a null begin or end time
            // is treated as 0.
            GoodsVO vo = getGoodsById(Long.parseLong(dto.getGoodId()));
            long currentTime = LDateUtils.getCurrentMoment();
            long goodsSalesBeginTime = vo.getGoodsSalesBeginTime()==null?0:vo.getGoodsSalesBeginTime();
            long goodSaleEndTime = vo.getGoodsSalesEndTime()==null?0:vo.getGoodsSalesEndTime();

            // Without a two-element show list, 0 is formatted in place of each show time.
            long goodShowEndTime = Long.parseLong(LDateUtils.getDateByMill((dto.getGoodsShowTimes()==null || dto.getGoodsShowTimes().size() !=2)?0:dto.getGoodsShowTimes().get(1),"yyyyMMddHHmmss"));
            long goodShowBeginTime = Long.parseLong(LDateUtils.getDateByMill((dto.getGoodsShowTimes()==null || dto.getGoodsShowTimes().size() !=2)?0:dto.getGoodsShowTimes().get(0),"yyyyMMddHHmmss"));

            // Raising fails when the current moment lies before the sale begin or after the sale
            // end.
            if(dto.getStatus() == GoodStatusEnum.UP.getCode() && (goodsSalesBeginTime > currentTime || currentTime > goodSaleEndTime)){
                throw new ApiException(-1, "商品不在售卖时间内，不能上架");
            }

            // Stock rows are keyed by skuId. If two rows share a skuId, the first one is kept,
            // because the merge function returns k1.
            Map<Long,GGoodsStock> stockMap = goodsStockDao.getSkuStockByGoodId(Long.parseLong(dto.getGoodId()))
                                                          .stream().collect(Collectors.toMap(GGoodsStock::getSkuId, stock->stock,(k1,k2)->k1));

            skus.stream().forEach(sku ->{
                  if(stockMap.containsKey(sku.getSkuId())){
                        GGoodsStock stock = stockMap.get(sku.getSkuId());
                        if(stock == null) return;

                        // The common service combines the requested status with the show and sale
                        // windows and the usable and current quantities. A result of 0 for an UP
                        // request leaves this SKU unchanged.
                        int status = goodCommonService.checkGoodStatus(dto.getStatus(), goodShowBeginTime, goodShowEndTime,
                                goodsSalesBeginTime, goodSaleEndTime, stock.getUsableQty(), stock.getCurrentQty());

                        //判断集团，判断规格，判断商品
                        if(status == 0 && dto.getStatus() == GoodStatusEnum.UP.getCode()){
                            return;
                        }

                        // A SKU already in the requested status is not written.
                        if(sku.getStatus() == dto.getStatus().intValue()){
                            return;
                        }

                        sku.setStatus(dto.getStatus());
                        goodsSkuDao.saveAndFlush(sku);
                  }
            });

        }


    }

    @Deprecated
    public void addOrUpdate (GoodsSaveDTO dto) {

        // An edit needs a goodId; an add generates a new id and GD code and parses storeId.
        if(!dto.getIsAdd() && dto.getGoodId() == null) {
            throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "商品ID不能为空");
        }
        GGoods goods = null;
        if(dto.getIsAdd()) {
            goods = new GGoods();
            goods.setGoodId(IdGenUtil.getInstance().getRandomId());
            goods.setGoodCode(IdGenUtil.getInstance().getBizId(IdGenBizCode.GD));
            goods.setStoreId(Long.parseLong(dto.getStoreId()));

        }else {//更新
            goods = goodsDao.findOne(Long.parseLong(dto.getGoodId()));
            if(goods==null) {
                log.warn("商品不存在，id={}", dto.getGoodId());
                throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "商品不存在");
            }
        }
        // supplierId is parsed and set before the DTO copy, so it must be a digit string in both
        // the add and edit paths.
        goods.setSupplierId(Long.parseLong(dto.getSupplierId()));
        BeanCopyUtils.copyProperties(dto, goods);
        // The good is flushed, and the cache is then overwritten with a plain copy of the entity.
        goodsDao.saveAndFlush(goods);
        GoodsVO base = new GoodsVO();
        BeanCopyUtils.copyProperties(goods, base);
        //设置缓存
        goodsBaseCache.put(goods.getGoodId(), base);
    }

    //endregion

    //region 删除


    /**
     * 商品删除
     * 只有非上架状态下的商品可以删除
     */
    @Transactional(rollbackFor = Exception.class)
    public int delete(GoodIdDTO dto)  {

        // A null id is rejected before any lookup.
        if(dto.getGoodId()==null){
            throw new ApiException(CodeEnums.PARA_ERR.getCode()," 商品ID不能空哦～");
        }

        GGoods good = goodsDao.findOne(dto.getGoodId());
        if(good == null){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未找到相关商品哦～");
        }

        // Any status other than UP allows deletion here, and unlike deleteByEntity this path also
        // accepts group goods (store id 0).
        if(GoodStatusEnum.UP.getCode() == good.getStatus()){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"上架中的商品不能删除哦～");
        }

        // The cache entry is dropped first, and the current epoch milliseconds are passed to
        // removeGood. The DAO's row count is returned.
        goodsBaseCache.remove(good.getGoodId());
        return goodsDao.removeGood(good.getGoodId(),Instant.now().toEpochMilli());

    }

    /**
     * 商品删除
     * 集团商品不允许删除
     * 上架中的商品不允许删除
     *
     * dto ： 入参
     * return : 无
     */
    @Transactional(rollbackFor = Exception.class)
    @LogHandle(entities = GGoods.class,type = LogType.GOOD)
    public void deleteByEntity(GoodIdDTO dto)  {

        if(dto.getGoodId()==null){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"商品ID不能空哦～");
        }

        GGoods good = goodsDao.findOne(dto.getGoodId());
        if(good == null){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未找到相关商品哦～");
        }

        // Group goods (store id 0) are refused before the status check.
        if(good.getStoreId() == 0){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"集团商品不能删除哦～");
        }

        if(GoodStatusEnum.UP.getCode() == good.getStatus()){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"上架中的商品不能删除哦～");
        }

        good.setUpdateTime(LDateUtils.getCurrentMoment());
        // An isDeleteTime of 1 is above zero, which addOrEditDetailOss treats as deleted.
        good.setIsDeleteTime(1l);
        goodsDao.save(good);
        goodsBaseCache.remove(good.getGoodId());

    }

    //endregion

    //region 校验

    private void checkDTO(GoodsSaveDTO dto){
        // A null DTO is rejected here, before validGoodSaveDTO reads the DTO's fields.
        if(dto == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),CodeEnums.PARA_ERR.getMsg());
        }

        // An edit without a goodId is refused.
        if(!dto.getIsAdd() && dto.getGoodId() == null) {
            throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "商品ID不能为空");
        }

        //新增非集团商品的时候校验产品线类型
        if( !("0".equals(dto.getStoreId())) && dto.getIsAdd() && !BizTypeEnum.checkCode(dto.getGoodGroup()) ){
            // Only newly added store goods must carry a known goodGroup code. Group goods (store
            // "0") are forced to COMMUNITY just below, whatever was sent.
            throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "产品线类型设置有误");
        }


        //集团商品直接由后台编辑
        if("0".equals(dto.getStoreId())){
            dto.setGoodGroup(BizTypeEnum.COMMUNITY.getCode());
        }


    }

    public GoodsVO validGoodExist(String goodId){

        // The literal text "null", in any letter case, is rejected like a blank id. String.valueOf
        // of a null reference produces exactly that text.
        if(StringUtils.isBlank(goodId) || "null".equalsIgnoreCase(goodId)){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"商品ID不能为空");
        }else if(!StringUtils.isNumeric(goodId)){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"商品ID有误");
        }

        // The count query runs before the cached read, so a zero count throws even while the cache
        // still holds the good. The VO then comes from getGoodsById, cache first.
        int goodCount = goodsDao.checkGood(Long.parseLong(goodId));
        if(goodCount == 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未找到相关商品的信息");
        }

        return getGoodsById(Long.parseLong(goodId));

    }

    public String getOssDetailHtml(String sourceName){
        // Never throws an Exception. A blank name and any read failure both give an empty string,
        // and the failure is logged with its cause.
        if (StringUtils.isBlank(sourceName)) {
            return "";
        }
        try {
            return HuaweiOBSClientUtil.getHtmlString(sourceName);
        } catch (IOException e) {
            log.warn("获取富文本详情信息失败，文件：{}", sourceName, e);
        } catch (Exception e){
            log.warn("获取富文本异常，文件:{}",sourceName,e);
        }
        return "";
    }

    private String uploadOSS(String html,String fileName){
        if (StringUtils.isBlank(html)) {
            return "";
        }
        // getBytes() uses the platform default charset. A blank html returns "" without an upload;
        // otherwise the storage utility's return value is passed through.
        InputStream is = new ByteArrayInputStream(html.getBytes());
        return HuaweiOBSClientUtil.uploadImages(is,"underline/goods/community/html/",fileName);
    }

    private void validGoodSaveDTO(GoodsSaveDTO dto){

        // bizType is resolved from goodGroup first, which is why checkDTO must already have set
        // COMMUNITY for store "0"; an unknown code throws.
        BizTypeEnum bizType = BizTypeEnum.getEnumByCode(dto.getGoodGroup());

        if(bizType == null){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"产品线类型有误");
        }

        if(dto == null){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"参数不能为空");
        }

        // The checks run in order and the first failing one throws. Both category ids must be
        // digit strings, and at least two sale times are needed.
        if(StringUtils.isBlank(dto.getTitle())){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"商品需要一个标题");
        }else if(StringUtils.isBlank(dto.getShortTitle())){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"商品需要一个短标题");
        }else if(dto.getDetailImages()== null || dto.getDetailImages().size() == 0){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"产品列表图片不能为空");
        } else if (!StringUtils.isNumeric(dto.getGoodsCategoryId())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"所选分类未设置二级分类");
        } else if (!StringUtils.isNumeric(dto.getGoodsCategoryParentId())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"请选择一级分类");
        }
        else if(dto.getGoodsSalesTimes()==null ||
                dto.getGoodsSalesTimes().size() < 2){// 如果时间次数小于2 都算是有误
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"销售时间设置有误");
        }

        //商户设置售价
        if(!"0".equals(dto.getStoreId()) && (dto.getPrice() == null || dto.getPrice().compareTo(new BigDecimal("0")) <= 0) ){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"售价不能为空或小于等于0");
        }
        // Prices are cut to two decimals without rounding up: 9.999 becomes 9.99. A group good may
        // leave the price unset, as it sells at its group price.
        dto.setPrice(dto.getPrice()==null?null:dto.getPrice().setScale(2, BigDecimal.ROUND_DOWN));

        // Every good needs an original price above zero. It is then cut to two decimals without
        // rounding up.
        if(dto.getOriginalPrice()==null
                || dto.getOriginalPrice().compareTo(new BigDecimal("0")) <= 0
        ){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"原价不能为空或0");
        }
        dto.setOriginalPrice(dto.getOriginalPrice().setScale(2, BigDecimal.ROUND_DOWN));



        //商户设置成本价
        if( !"0".equals(dto.getStoreId()) &&
            (dto.getCostPrice()==null || dto.getCostPrice().compareTo(BigDecimal.ZERO)<=0)){
            //课代表商品成本价默认为0.01
            if(bizType==BizTypeEnum.SUBJECT){
                dto.setCostPrice(new BigDecimal("0.01"));
            }else{
                throw new ApiException(CodeEnums.PARA_ERR.getCode(),"成本价不能为空或0");
            }

        }
        // The cost price is cut to two decimals, so 3.456 becomes 3.45.
        dto.setCostPrice(dto.getCostPrice().setScale(2, BigDecimal.ROUND_DOWN));



        // 设置集团商品售价
        if( "0".equals(dto.getStoreId()) && ( dto.getGroupPrice()==null  || dto.getGroupPrice().compareTo(new BigDecimal("0.01")) < 0 )){
            // Group goods need a groupPrice of at least 0.01.
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"集团商品销售价需要大于等于0.01哦～");
        }
        // A group price must also stay strictly below the original price: with an original of
        // 10.00, 9.99 passes and 10.00 throws.
        if( "0".equals(dto.getStoreId()) && dto.getGroupPrice().compareTo(dto.getOriginalPrice()) >= 0){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"集团商品售价不能高于或等于原价");
        }

        //未设置价格时为0
        dto.setGroupPrice(dto.getGroupPrice()==null?BigDecimal.ZERO:dto.getGroupPrice().setScale(2, BigDecimal.ROUND_DOWN));


        // 零售商品推广费不能大于售价
        if(dto.getGoodGroup()!=null && dto.getGoodGroup().intValue() == BizTypeEnum.PARCEL.getCode()){
            // For parcel goods, the promotion cost in groupPrice may equal price but not exceed
            // it: with a price of 20.00, 20.00 passes and 20.01 throws.
            if(dto.getPrice().compareTo(dto.getGroupPrice()) < 0){
                throw new ApiException(CodeEnums.PARA_ERR.getCode(),"推广费不能大于售价");
            }
        }

        // 课代表商品
        if(dto.getGoodGroup()!=null && dto.getGoodGroup().intValue() == BizTypeEnum.SUBJECT.getCode()){
            // Subject goods need a positive total commission and a positive groupPrice that does
            // not exceed price. A null needAddress defaults to 0.
            if(dto.getTotalCommission() == null || dto.getTotalCommission().compareTo(BigDecimal.ZERO) <=0){
                throw new ApiException(CodeEnums.PARA_ERR.getCode(),"课代表商品，总佣金不能为空或者小于等于0～");
            }

            if(dto.getGroupPrice() == null || dto.getGroupPrice().compareTo(BigDecimal.ZERO) <= 0){
                throw new ApiException(CodeEnums.PARA_ERR.getCode(),"推广费不能为空或小于等于0");
            }

            if(dto.getPrice().compareTo(dto.getGroupPrice()) < 0){
                throw new ApiException(CodeEnums.PARA_ERR.getCode(),"推广费不能大于售价");
            }
            if ( dto.getNeedAddress() == null) {
                dto.setNeedAddress( 0 );
            }

        }

        // On edit, goodGroup is cleared only after every check above has used it.
        if(!dto.getIsAdd()){
            dto.setGoodGroup(null);
        }

        // A null total commission defaults to zero.
        if(dto.getTotalCommission() == null){
            dto.setTotalCommission(BigDecimal.ZERO);
        }

    }

    public List<GoodTagVO> getTagListByIds(String ids) {
        List<GoodTagVO> tagList = Lists.newArrayList();
        // ids must be comma-separated numbers. A blank or non-numeric piece makes Long.valueOf
        // throw NumberFormatException.
        String[] tagIds = ids.split(",");
        for(String tagId : tagIds) {
            GoodTagVO tag = goodsTagService.getTagById(Long.valueOf(tagId));
            // Unknown ids and tags whose isEnable is not 1 are skipped.
            if(tag == null || 1 != tag.getIsEnable()) {
                continue;
            }
            tagList.add(tag);
        }
        // The tags are sorted by GoodTagVO's natural ordering.
        Collections.sort(tagList);
        return tagList;
    }

    public Boolean checkExistGoodUpInSupplier(Long supplierId) {
        // A null supplier id gives false without a query; otherwise the result is true when the
        // DAO count is above zero.
        if (supplierId == null) {
            return false;
        }
        long count = goodsDao.countGoodsBySupplier(supplierId);
        return count > 0;
    }

    /**
     * 修改排序
     * @param goodId
     * @param sort
     * @return
     */
    @Transactional
    public Boolean modifySort(Long goodId, Integer sort) {
        // Returns true when at least one row was updated. This path leaves the cached VO in place,
        // and the transaction rolls back only on unchecked exceptions.
        return goodsDao.updateSort(goodId, sort, LDateUtils.getCurrentMoment()) > 0;
    }

    @Transactional(rollbackFor = Exception.class)
    public Boolean modifyShowSaleCount(Long goodId, Integer showSalesCount) {
        // The row is updated first and the cache entry removed afterwards, so the next read
        // reloads the new count.
        int result = goodsDao.updateShowSaleCount(goodId, showSalesCount, LDateUtils.getCurrentMoment());
        removeBaseCache(goodId);
        return result > 0;
    }

    public void removeBaseCache(Long goodId) {
        // Drops one cached VO so the next getGoodsById reloads it from the DAO.
        goodsBaseCache.remove(goodId);
    }

    /**
     * 商品恢复
     * 可修改的数据有
     * 销售开始时间，销售结束时间，展示开始时间，展示结束时间
     *
     * @param dto
     */
    @Transactional(rollbackFor = Exception.class)
    public void resume(GoodResumeDTO dto){

        // The good id and all four times must be present, and each begin may not be after its end.
        // Equal begin and end times pass.
        if(dto.getGoodId()==null){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"商品ID不能为空哦～");
        }else if(dto.getGoodsSalesBeginTime()==null){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"售卖开始时间不能为空哦～");
        }else if(dto.getGoodsSalesEndTime()==null){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"售卖结束时间不能为空哦～");
        }else if(dto.getGoodsSalesBeginTime()>dto.getGoodsSalesEndTime()){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"售卖时间设置有误哦～");
        }else if(dto.getGoodsShowBeginTime()==null){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"展示开始时间不能为空哦～");
        }else if(dto.getGoodsShowEndTime()==null || dto.getGoodsShowBeginTime()>dto.getGoodsShowEndTime()){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"展示结束时间设置有误哦～");
        }

        // The status DTO carries no skuId, so updateSingleGoodStatus takes its whole-good branch
        // whatever the good's business group.
        GoodStatusDTO statusDTO = new GoodStatusDTO();
        statusDTO.setStatus(dto.getStatus());
        statusDTO.setGoodId(String.valueOf(dto.getGoodId()));

        // A missing good is refused before any status change.
        GGoods good = goodsDao.findOne(dto.getGoodId());
        if(good==null){
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未找到相关的商品哦～");
        }

        //会对上架和下架做判定
        updateSingleGoodStatus(statusDTO,good);

        //修改销量
        good.setSalesCount(0);

        //修改售卖时间
        good.setGoodsSalesBeginTime(Long.parseLong(LDateUtils.getDateByMill(dto.getGoodsSalesBeginTime(),"yyyyMMddHHmmss")));
        // Times arrive as epoch milliseconds and are stored in the same yyyyMMddHHmmss long form
        // that addOrEditBase uses.
        good.setGoodsSalesEndTime(Long.parseLong(LDateUtils.getDateByMill(dto.getGoodsSalesEndTime(),"yyyyMMddHHmmss")));

        //修改展示时间
        good.setGoodsShowBeginTime(Long.parseLong(LDateUtils.getDateByMill(dto.getGoodsShowBeginTime(),"yyyyMMddHHmmss")));
        good.setGoodsShowEndTime(Long.parseLong(LDateUtils.getDateByMill(dto.getGoodsShowEndTime(),"yyyyMMddHHmmss")));

        // This flush writes the status set by updateSingleGoodStatus together with the zeroed
        // sales count and the new windows, and then the cached VO is dropped.
        goodsDao.saveAndFlush(good);
        goodsBaseCache.remove(good.getGoodId());

    }

    public List<Integer> getAfterSaleTypes(Long goodId){
        // A null id or a missing good gives an empty list.
        if(goodId==null){
            return Lists.newArrayList();
        }
        GGoods good = goodsDao.findOne(goodId);

        if(good == null){
            return Lists.newArrayList();
        }

        // The stored string is parsed as in addOrEditBase, dropping non-numeric pieces, so "2,a,5"
        // gives [2, 5].
        List<Integer> result = StringUtils.isNotBlank(good.getAfterSaleType())?
                Arrays.asList(good.getAfterSaleType().split(",")).stream()
                      .filter(s -> StringUtils.isNumeric(s))
                      .map(s -> Integer.parseInt(s))
                      .collect(Collectors.toList())
                :Lists.newArrayList();

        return result;
    }

    //endregion
}
