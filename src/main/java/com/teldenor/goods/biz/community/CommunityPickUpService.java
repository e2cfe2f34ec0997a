/*
 * Reads and saves pickup-time rules for each good. A FIXED rule holds a day count, which is
 * applied to the good's sales end time through LDateUtils.getWorkDateByDayDiff, and any other type
 * holds a time value used directly. getPickUp returns notice text and getPickUpTime returns a time
 * value. Both look in a remote cache keyed by good id, then in the DAO, and finally fall back to
 * the store's PAY system parameter. addOrEditPickUp inserts or updates the rule, and the cache
 * entry is dropped once the transaction commits.
 */
package com.teldenor.goods.biz.community;

import cn.hutool.json.JSONUtil;

import com.alicp.jetcache.Cache;
import com.alicp.jetcache.anno.CachePenetrationProtect;
import com.alicp.jetcache.anno.CacheType;
import com.alicp.jetcache.anno.CreateCache;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.enumerate.goods.PickUpTypeEnum;
import com.teldenor.common.biz.enumerate.sys.param.SysParamKeyTypeEnum;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.feginclient.sys.param.SysParameterFeignClient;
import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.goods.save.CommunityPickUpDTO;
import com.teldenor.common.biz.pojo.request.manager.sys.param.SysParameterQueryDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsVO;
import com.teldenor.common.biz.pojo.response.goods.query.community.CommunityPickUpVO;
import com.teldenor.common.biz.pojo.response.manager.sys.param.SysParameterVO;
import com.teldenor.common.biz.pojo.response.sysparameter.PaySetVO;
import com.teldenor.common.biz.utils.IdGenUtil;
import com.teldenor.common.biz.utils.LDateUtils;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.goods.biz.GoodBaseService;
import com.teldenor.goods.persistence.dao.community.GoodsCommunityPickUpDao;
import com.teldenor.goods.persistence.po.community.GGoodsCommunityPickUp;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 提货通知服务
 */

@Service
public class CommunityPickUpService {

    /**
     * Remote cache with an expiry of 3 * 60 * 60 = 10800 seconds, three hours. It is keyed by good
     * id and holds the rule row, not the rendered text.
     */
    @CreateCache(name = "goods:pickUp:", expire = 3 * 60 * 60, cacheType = CacheType.REMOTE)
    @CachePenetrationProtect
    private Cache<Long, GGoodsCommunityPickUp> pickUpCache;

    @Autowired
    private GoodBaseService goodBaseService;

    @Autowired
    private GoodsCommunityPickUpDao goodsCommunityPickUpDao;
    @Autowired
    private SysParameterFeignClient sysParameterFeignClient;


    //详情返回用：固定天数或指定日期
    public String getPickUp(Long goodId, Long storeId) {
        // A cached rule with a non-blank value skips the database and goes straight to building
        // the text below.
        GGoodsCommunityPickUp pickUpRule = pickUpCache.get(goodId);

        String pickUp = null;
        if (pickUpRule == null || StringUtils.isBlank(pickUpRule.getValue())) {
            List<GGoodsCommunityPickUp> goodsPickUpList = goodsCommunityPickUpDao.getListByGoodId(goodId);
            // With no stored rule, the store's PAY parameter is read as a FIXED day count. If
            // planPickgoodTimeOne is null, String.valueOf gives "null", which is not numeric, so
            // buildPickUp uses 1 day. This fallback text is not cached.
            if (goodsPickUpList == null || goodsPickUpList.size() <= 0) {
                SysParameterQueryDTO dto = new SysParameterQueryDTO();
                dto.setStoreId(storeId);
                dto.setParamKey(SysParamKeyTypeEnum.PAY.getCode());
                JsonResult<SysParameterVO> sysParameterResult = sysParameterFeignClient.paramterFindParamKey(dto);

                PaySetVO vo = JSONUtil.toBean(sysParameterResult.getData().getParamValue(), PaySetVO.class);
                pickUp = buildPickUp(PickUpTypeEnum.FIXED.getCode(), String.valueOf(vo.getPlanPickgoodTimeOne()), goodId);
                return pickUp;
            }
            // Only the first row returned for the good is used and cached.
            pickUpRule = goodsPickUpList.get(0);
            pickUp = buildPickUp(pickUpRule.getType(), pickUpRule.getValue(), goodId);
            if (StringUtils.isNotBlank(pickUp)) {
                pickUpCache.put(goodId, pickUpRule);
            }
        }
        // The text is built from the rule, whether it came from the cache or the DAO. The date is
        // not cached, so it follows the good's current sales end time.
        pickUp = buildPickUp(pickUpRule.getType(), pickUpRule.getValue(), goodId);
        return pickUp;
    }

    //订单相关返回用：固定天数或指定日期
    public Long getPickUpTime(Long goodId, Long storeId) {
        // Unlike getPickUp, this path loads one rule through getPickUpByGoodId, and it caches
        // whatever rule it finds.
        GGoodsCommunityPickUp pickUpRule = pickUpCache.get(goodId);
        int type = 0;
        long pickUpTime = 0;
        if (pickUpRule == null || StringUtils.isBlank(pickUpRule.getValue())) {

            pickUpRule = goodsCommunityPickUpDao.getPickUpByGoodId(goodId);
            if (pickUpRule == null) {
                SysParameterQueryDTO dto = new SysParameterQueryDTO();
                dto.setStoreId(storeId);
                dto.setParamKey(SysParamKeyTypeEnum.PAY.getCode());
                JsonResult<SysParameterVO> sysParameterResult = sysParameterFeignClient.paramterFindParamKey(dto);

                PaySetVO vo = JSONUtil.toBean(sysParameterResult.getData().getParamValue(), PaySetVO.class);
                // A null planPickgoodTimeOne defaults to a 1-day difference from the sales end
                // time.
                Integer diff = vo.getPlanPickgoodTimeOne() != null ? vo.getPlanPickgoodTimeOne() : 1;
                return LDateUtils.getWorkDateByDayDiff(getSaleEndTime(goodId), diff);
            }
            pickUpCache.put(goodId, pickUpRule);
        }

        type = pickUpRule.getType();
        if (type == PickUpTypeEnum.FIXED.getCode()) {
            // A value of "3" gives a 3-day difference. A non-numeric value, including "" or "-2",
            // falls back to 1 day.
            Integer diff = StringUtils.isNumeric(pickUpRule.getValue()) ? Integer.parseInt(pickUpRule.getValue()) : 1;
            pickUpTime = LDateUtils.getWorkDateByDayDiff(getSaleEndTime(goodId), diff);
        } else {
            // Non-FIXED types treat a numeric value as the time itself. Otherwise the time falls
            // back to one day after the sales end time.
            pickUpTime = StringUtils.isNumeric(pickUpRule.getValue()) ? Long.parseLong(pickUpRule.getValue()) : LDateUtils.getWorkDateByDayDiff(getSaleEndTime(goodId), 1);
        }
        return pickUpTime;
    }

    /**
     * Fills the template's single %s with the computed date in yyyy-MM-dd form, using the same
     * FIXED and CUSTOM rules as getPickUpTime.
     */
    private String buildPickUp(int type, String value, Long goodId) {
        Calendar.getInstance();
        String pickUpText = "今天下单，预计%s提货。";
        // An unknown type has no enum constant, so the switch throws NullPointerException.
        switch (PickUpTypeEnum.getEnumByCode(type)) {
            case FIXED:
                Integer diff = StringUtils.isNumeric(value) ? Integer.parseInt(value) : 1;
                long time = LDateUtils.getWorkDateByDayDiff(getSaleEndTime(goodId), diff);
                pickUpText = String.format(pickUpText, LDateUtils.getDateByMill(time, "yyyy-MM-dd"));
                break;
            case CUSTOM:
                long val = StringUtils.isNumeric(value) ? Long.parseLong(value) : LDateUtils.getWorkDateByDayDiff(getSaleEndTime(goodId), 1);
                pickUpText = String.format(pickUpText, LDateUtils.getDateByMill(val, "yyyy-MM-dd"));
                break;

        }
        return pickUpText;
    }

    /**
     * Rejects unsupported types before touching storage, then checks that the good exists. goodId
     * is a string parsed with Long.parseLong, so a non-numeric id throws. rollbackFor = Exception
     * rolls back on checked exceptions as well.
     */
    @Transactional(rollbackFor = Exception.class)
    public CommunityPickUpVO addOrEditPickUp(CommunityPickUpDTO dto) {
        if (!PickUpTypeEnum.checkCode(dto.getType())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "未支持的提货时间类型");
        }
        dto.setType(dto.getType());
        goodBaseService.validGoodExist(dto.getGoodId());
        CommunityPickUpVO vo = new CommunityPickUpVO();
        GGoodsCommunityPickUp pickUp = goodsCommunityPickUpDao.getPickUpByGoodId(Long.parseLong(dto.getGoodId()));

        // A new rule gets a random id and the create stamps. An existing row keeps its id and
        // create stamps, and only its copied fields and update stamps change.
        if (pickUp == null) {
            pickUp = new GGoodsCommunityPickUp();
            pickUp.setId(IdGenUtil.getInstance().getRandomId());
            pickUp.setCreateTime(LDateUtils.getCurrentMoment());
            pickUp.setCreateUser(dto.getUserId());
            pickUp.setGoodId(Long.parseLong(dto.getGoodId()));
        }
        // Every property of the DTO whose name matches overwrites the row, including type and
        // value.
        BeanCopyUtils.copyProperties(dto, pickUp);
        pickUp.setUpdateTime(LDateUtils.getCurrentMoment());
        pickUp.setUpdateUser(dto.getUserId());

        goodsCommunityPickUpDao.saveAndFlush(pickUp);
        BeanCopyUtils.copyProperties(pickUp, vo);
        vo.setPickUpTypeDesc(PickUpTypeEnum.getMsgByCode(pickUp.getType()));
        // The cache is evicted once the edit commits, so the next read loads the saved rule.
        Long goodId = pickUp.getGoodId();
        // registerSynchronization needs active transaction synchronization, which the
        // @Transactional proxy supplies. A call that bypasses the Spring proxy would throw
        // IllegalStateException here.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void afterCommit() {
                pickUpCache.remove(goodId);
            }
        });
        return vo;
    }

    /**
     * This is the base time for every pickup date. A missing good falls back to the current time,
     * and otherwise the string form of goodsSalesEndTime is parsed with the pattern
     * yyyyMMddHHmmss.
     */
    private Date getSaleEndTime(Long goodId) {
        GoodsVO goodsVO = goodBaseService.getGoodsById(goodId);
        if (goodsVO == null) {
            return new Date();
        }
        return LDateUtils.getDateByStr(String.valueOf(goodsVO.getGoodsSalesEndTime()), "yyyyMMddHHmmss");
    }


}
