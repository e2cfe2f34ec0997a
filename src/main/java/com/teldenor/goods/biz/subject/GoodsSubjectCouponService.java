/*
 * Manages redemption codes for subject goods. It imports codes from spreadsheet rows, checking
 * each row and reporting failures row by row. It deletes codes unless their SKUs are on shelf,
 * hands codes to orders and syncs codes used elsewhere into order records. getCoupon links the
 * order-side methods: it returns codes already recorded for the order, or takes new ones and
 * writes them with addSubjectCouponRecords and useCoupons. During import, codes are matched by the
 * SKU ID and code text joined with "_".
 */
package com.teldenor.goods.biz.subject;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.enumerate.goods.GoodStatusEnum;
import com.teldenor.common.biz.enumerate.goods.GoodTypeEnum;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.pojo.request.goods.query.ExcelSubjectCouponsDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.subject.SubjectCouponDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsVO;
import com.teldenor.common.biz.pojo.response.goods.query.SubjectCouponsImportVO;
import com.teldenor.common.biz.pojo.response.goods.subject.ExcelSubjectCouponsVO;
import com.teldenor.common.biz.pojo.response.goods.subject.SubjectCouponVO;
import com.teldenor.common.biz.utils.IdGenUtil;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.goods.biz.GoodBaseService;
import com.teldenor.goods.persistence.dao.standard.GoodsCouponRecordDao;
import com.teldenor.goods.persistence.dao.standard.GoodsSkuDao;
import com.teldenor.goods.persistence.dao.subject.GoodsSubjectCouponDao;
import com.teldenor.goods.persistence.po.standard.GGoodsCouponRecord;
import com.teldenor.goods.persistence.po.standard.GGoodsSku;
import com.teldenor.goods.persistence.po.subject.GGoodsSubjectCoupons;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class GoodsSubjectCouponService {

    @Autowired
    private GoodsSubjectCouponDao goodsSubjectCouponDao;
    @Autowired
    private GoodsCouponRecordDao goodsCouponRecordDao;
    @Autowired
    private GoodsSkuDao goodsSkuDao;
    @Autowired
    private GoodBaseService goodBaseService;

    /**
     * 专题商品，批量导入兑换码
     *
     * @param datas
     * @return
     */
    public SubjectCouponsImportVO importData(List<ExcelSubjectCouponsDTO> datas) {

        SubjectCouponsImportVO result = new SubjectCouponsImportVO();

        // Null or empty input returns zero counts, and the fail list is left unset.
        if (CollectionUtils.isEmpty(datas)) {
            result.setSuccess(0);
            result.setFailed(0);
            return result;
        }

        // Distinct SKU IDs let SKUs and existing codes be loaded in two batch queries instead of
        // one query per row.
        List<Long> skuIds = datas.stream().filter(i -> i != null && i.getSkuId() != null).map(i -> i.getSkuId()).distinct().collect(Collectors.toList());

        Map<Long, GGoodsSku> skuMap = skuIds.size() > 0 ? goodsSkuDao.getSkuByIds(skuIds).stream().collect(Collectors.toMap(GGoodsSku::getSkuId, Function.identity())) : Maps.newHashMap();
        // Keys look like "5001_ABC". Collectors.toMap throws IllegalStateException if the DAO
        // returns two rows with the same SKU and code, which aborts the whole import.
        Map<String, GGoodsSubjectCoupons> couponsMap = skuIds.size() > 0 ? goodsSubjectCouponDao.getCoupons(skuIds).stream().collect(Collectors.toMap((c) -> c.getSkuId() + "_" + c.getCoupon(), Function.identity())) : Maps.newHashMap();

        // All rows saved in one import share this single creation time.
        long importTime = Instant.now().toEpochMilli();
        List<ExcelSubjectCouponsVO> failedList = Lists.newArrayList();
        // Each row either passes every check or adds exactly one failure entry, except null rows,
        // which are skipped without a failure entry and counted neither way.
        datas.stream().filter(c -> {
            if (c == null) {
                return false;
            }
            if (StringUtils.isBlank(c.getCoupon())) {
                failedList.add(getFailueExportVO(c, "兑换码不能为空哦"));
                return false;
            }

            if (c.getGoodId() == null) {
                failedList.add(getFailueExportVO(c, "商品ID为空"));
                return false;
            }

            if (c.getSkuId() == null) {
                failedList.add(getFailueExportVO(c, "SKU ID 为空"));
                return false;
            }

            //检查数据是否合法
            //1. 入参中的商品ID判断是否合法
            GoodsVO goodsVO = goodBaseService.getGoodsById(c.getGoodId());
            if (goodsVO == null) {
                failedList.add(getFailueExportVO(c, "未找到的商品：" + c.getGoodId()));
                return false;
            }

            // When the SKU ID equals the good ID, the row is taken as a good without its own SKU
            // and the SKU checks are skipped. For example, good 100 with sku 100 passes, but good
            // 100 with sku 200 needs SKU 200 to exist among the loaded SKUs and to be of type
            // SUBJECT_DYNAMIC.
            if ((c.getGoodId().longValue() != c.getSkuId().longValue())) {
                //有可能是动态商品,如果不是动态商品的就记为导入失败
                GGoodsSku sku = skuMap.get(c.getSkuId());
                if (sku == null) {
                    failedList.add(getFailueExportVO(c, "未找到相关的SKU: " + c.getSkuId()));
                    return false;
                }

                if (sku.getType() != GoodTypeEnum.SUBJECT_DYNAMIC.getCode()) {
                    failedList.add(getFailueExportVO(c, "不定向的sku才需要兑换码: " + c.getSkuId()));
                    return false;
                }
            }

            return true;
        }).forEach(c -> {

            // The key is built the same way as the couponsMap keys, so a code already stored for
            // this SKU reuses its row.
            String key = c.getSkuId() + "_" + c.getCoupon();
            GGoodsSubjectCoupons coupon = couponsMap.get(key);
            if (coupon == null) {
                long id = IdGenUtil.getInstance().getRandomId();
                coupon = new GGoodsSubjectCoupons();
                coupon.setId(id);
                // A code repeated later in the same import updates this row instead of adding one.
                couponsMap.put(key, coupon);
            }

            // Only existing rows can be marked used; a freshly created entry has a null used flag
            // and passes this check.
            if (coupon.getUsed() != null && coupon.getUsed() == 1) {
                failedList.add(getFailueExportVO(c, c.getCoupon() + " 已使用,不能导入"));
                return;
            }

            // Importing an existing unused code again resets isDeleted to 0 and replaces its
            // creation time, which brings back a deleted code.
            coupon.setGoodId(c.getGoodId());
            coupon.setSkuId(c.getSkuId());
            coupon.setCoupon(c.getCoupon());
            coupon.setIsDeleted(0);
            coupon.setUsed(0);
            coupon.setCreateTime(importTime);

            // A failed save adds a failure entry and processing continues with the next row. The
            // unsaved entry stays in couponsMap, so a later row with the same key reuses it.
            try {
                goodsSubjectCouponDao.save(coupon);
            } catch (Exception e) {
                log.warn(">>>>> 导入失败 <<<<<", e);
                log.warn(">>>>> 导入失败,{} ,c：{} <<<<<", e.getMessage(), JSON.toJSONString(c));
                failedList.add(getFailueExportVO(c, "导入失败,兑换码有可能之前已经导入了,请先检查导入的数据"));
            }
        });

        result.setFailList(failedList);
        // Success is the number of non-null rows minus failures.
        result.setSuccess((int) datas.stream().filter(c -> c != null).count() - failedList.size());
        result.setFailed(failedList.size());
        return result;
    }

    @Transactional(rollbackFor = Exception.class)
    public int removeCoupons(List<Long> couponIds) {
        // Empty or null input deletes nothing and returns 0.
        if (CollectionUtils.isEmpty(couponIds)) {
            return 0;
        }
        List<Long> skuIds = goodsSubjectCouponDao.getSkuIds(couponIds);
        if (skuIds.size() > 0) {
            // If any SKU behind the given codes is in UP status, the whole call is rejected and no
            // code is removed.
            List<GGoodsSku> skus = goodsSkuDao.getSkuByIds(skuIds).stream().filter(sku -> sku.getStatus() == GoodStatusEnum.UP.getCode()).collect(Collectors.toList());
            if (skus.size() > 0) {
                throw new ApiException(CodeEnums.PARA_ERR.getCode(), "当前操作包含了上架状态的sku，请先把sku下架再删除兑换码");
            }
        }
        // The returned count is whatever the DAO reports for the removal.
        return goodsSubjectCouponDao.removeCoupons(couponIds);
    }

    private ExcelSubjectCouponsVO getFailueExportVO(ExcelSubjectCouponsDTO dto, String msg) {
        ExcelSubjectCouponsVO vo = new ExcelSubjectCouponsVO();
        // String.valueOf turns a null ID into the text "null", so a row missing its good ID is
        // exported with "null" in that column.
        vo.setGoodId(String.valueOf(dto.getGoodId()));
        vo.setSkuId(String.valueOf(dto.getSkuId()));
        vo.setCoupon(dto.getCoupon());
        vo.setErrMsg(msg);
        return vo;
    }


    /**
     * 获取订单的兑换码
     * 记录兑换码和订单的关系，如果没有符合的兑换码，就从队列中获取，并记录订单
     *
     * @param dto
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public SubjectCouponVO getCoupon(SubjectCouponDTO dto) {
        // Only null and 0 are rejected here; a negative count passes this check and goes on to
        // getNewCoupons.
        if (dto.getNum() == null || dto.getNum() == 0) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "下单的商品数量不能为空或0");
        }

        SubjectCouponVO result = new SubjectCouponVO();
        // The result repeats the request's copied fields alongside the code list.
        BeanCopyUtils.copyProperties(dto, result);

        // Codes already recorded for this order, good and SKU are returned as they are. A repeated
        // call for the same order therefore gets the same codes and takes no new ones.
        List<String> usedCoupons = getUsedCoupon(dto);
        log.info(">>>>> 订单：{}, 获取已使用的兑换码：{} <<<<<", dto.getOrderId(), usedCoupons);

        if (usedCoupons.size() == 0) {
            // The codes found are used whatever their number. If none are found,
            // addSubjectCouponRecords logs a warning and returns 0, and the caller gets an empty
            // code list.
            List<GGoodsSubjectCoupons> couponEntities = goodsSubjectCouponDao.getNewCoupons(dto.getGoodId(), dto.getSkuId(), dto.getNum());
            usedCoupons = couponEntities.stream().map(s -> s.getCoupon()).collect(Collectors.toList());
            log.info(">>>>> 订单：{}, 获取新的兑换码：{} <<<<<", dto.getOrderId(), usedCoupons);
            // Records are written before coupons are marked used; both run through this object,
            // not the Spring proxy, so they run in this method's transaction, which holds the row
            // locks getNewCoupons took until the codes are marked used.
            addSubjectCouponRecords(dto.getOrderId(), couponEntities);
            useCoupons(couponEntities);
        }
        result.setCoupon(usedCoupons);
        return result;
    }

    /**
     * Reads the order's existing redemption records by good, SKU and order ID and keeps only the
     * code text.
     */
    private List<String> getUsedCoupon(SubjectCouponDTO dto) {
        return goodsCouponRecordDao.getCoupons(dto.getGoodId(), dto.getSkuId(), dto.getOrderId()).stream().map(r -> r.getCoupon()).collect(Collectors.toList());
    }

    /**
     * 同步KDB兑换码的使用记录
     *
     * @param coupons
     * @return
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public boolean syncCouponRecord(List<String> coupons, Long goodId, Long skuId, String orderId) {

        // The method is declared REQUIRES_NEW, so a call through the Spring proxy commits in its
        // own transaction, apart from the caller's. Null codes are logged as null rather than
        // serialized.
        log.info(">>>>> KDB 兑换码同步：coupon:{},good:{},sku:{},order:{} <<<<<", coupons != null ? JSON.toJSONString(coupons) : null, goodId, skuId, orderId);

        final long currentTime = Instant.now().toEpochMilli();

        // Any missing argument returns false before anything is written.
        if (CollectionUtils.isEmpty(coupons) || goodId == null || skuId == null || StringUtils.isBlank(orderId)) {
            return false;
        }

        // Each code is first passed to syncUsedCoupon for the given good and SKU. A record is
        // added only if none exists yet for this code, good, SKU and order, so syncing the same
        // data twice adds no second record.
        coupons.stream().forEach(coupon -> {
            goodsSubjectCouponDao.syncUsedCoupon(goodId, skuId, coupon);

            if (goodsCouponRecordDao.getRecordCount(coupon, goodId, skuId, orderId) == 0) {
                GGoodsCouponRecord r = new GGoodsCouponRecord();
                r.setId(IdGenUtil.getInstance().getRandomId());
                r.setCoupon(coupon);
                r.setGoodId(goodId);
                r.setSkuId(skuId);
                r.setOrderId(orderId);
                r.setCreateTime(currentTime);
                goodsCouponRecordDao.save(r);
            }
        });

        // True means the inputs passed the checks; it does not show how many codes syncUsedCoupon
        // changed.
        return true;
    }


    /**
     * 记录订单使用的兑换码
     *
     * @param coupons
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public int addSubjectCouponRecords(String orderId, List<GGoodsSubjectCoupons> coupons) {
        // With a blank order ID, nothing is written and 0 is returned.
        if(StringUtils.isBlank(orderId)) {
            log.warn(">>>>> 订单ID为空，没法记录兑换码兑换记录 <<<<<");
            return 0;
        }

        if(CollectionUtils.isEmpty(coupons)) {
            log.warn(">>>>> 兑换码队列为空 <<<<<");
            return 0;
        }

        final long currentTime = Instant.now().toEpochMilli();

        // One record is built per code, with a new random ID and a shared creation time. The good
        // and SKU are taken from the code entity, not from any caller's request.
        List<GGoodsCouponRecord> records =  coupons.stream().map(c->{
            GGoodsCouponRecord r = new GGoodsCouponRecord();
            r.setId(IdGenUtil.getInstance().getRandomId());
            r.setCoupon(c.getCoupon());
            r.setGoodId(c.getGoodId());
            r.setSkuId(c.getSkuId());
            r.setOrderId(orderId);
            r.setCreateTime(currentTime);
            return r;
        }).collect(Collectors.toList());

        // All records are saved in one batch call, and the count returned is the number of records
        // built.
        goodsCouponRecordDao.save(records);

        return records.size();
    }

    @Transactional(rollbackFor = Exception.class)
    public int useCoupons(List<GGoodsSubjectCoupons> coupons) {
        final long currentTime = Instant.now().toEpochMilli();

        // The given entities are changed in place to used with one shared use time, then saved
        // together. The list must be non-null, because a null list fails at the stream call.
        coupons.stream().forEach(c -> {
            c.setUsed(1);
            c.setUseTime(currentTime);
        });
        goodsSubjectCouponDao.save(coupons);
        return coupons.size();
    }

    public int getRecordCount(Long goodId, Long skuId) {
        // A null good or SKU ID returns 0 without a query.
        if (goodId == null || skuId == null) {
            return 0;
        }
        return goodsSubjectCouponDao.getRecordCount(goodId, skuId);
    }
}
