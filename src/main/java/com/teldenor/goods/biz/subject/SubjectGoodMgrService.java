/*
 * Applies a manual stock adjustment to one good or SKU and logs the resulting change in current
 * quantity. mgrLockStock checks that the good exists and reads its stock through
 * SubjectGoodPlatformService. For SUBJECT_DYNAMIC goods in the SUBJECT group, it refuses a change
 * that would leave more usable stock than there are coupon records. It then passes the request to
 * lockStockByList and reads the stock again. If currentQty changed, it writes one
 * SEntityModifyLogs entry through the optional SimpleLogHandler.
 */
package com.teldenor.goods.biz.subject;

import com.google.common.collect.Lists;
import com.teldenor.common.biz.enumerate.BizTypeEnum;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.enumerate.goods.GoodStockOperateEnum;
import com.teldenor.common.biz.enumerate.goods.GoodTypeEnum;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.log.dao.SEntityModifyLogs;
import com.teldenor.common.biz.log.enumerate.LogType;
import com.teldenor.common.biz.log.service.SimpleLogHandler;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockByListDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsStockVO;
import com.teldenor.common.biz.utils.IdGenUtil;
import com.teldenor.goods.persistence.dao.standard.GoodsDao;
import com.teldenor.goods.persistence.dao.subject.GoodsSubjectCouponDao;
import com.teldenor.goods.persistence.po.standard.GGoods;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 描述 操作课代表类型商品
 */
@Service
public class SubjectGoodMgrService {

    private static final Logger log = LoggerFactory.getLogger(SubjectGoodMgrService.class);

    @Autowired
    private SubjectGoodPlatformService subjectGoodPlatformService;

    @Autowired(required = false)
    private SimpleLogHandler simpleLogHandler;

    @Autowired
    private GoodsDao goodsDao;

    @Autowired
    private GoodsSubjectCouponDao goodsSubjectCouponDao;


    /**
     * 描述 锁定调整库存
     *
     * @param dto 入参
     **/
    public void mgrLockStock(LockUserStockDTO dto) {
        // A non-numeric store id becomes -1; the value is used only on the log entry.
        long storeId = StringUtils.isNumeric(dto.getStoreId()) ? Long.parseLong(dto.getStoreId()) : -1L;
        //验证商品
        Long goodId = dto.getGoodId();
        if(goodId == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode()," KDB商品ID不能为空哦");
        }
        GGoods good = goodsDao.findOne(goodId);
        if(good == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(),"未找到相关商品信息");
        }
        // Without a SKU id the good id is used, so good-level stock is read and logged under the
        // good's id.
        Long skuId = dto.getSkuId() != null ? dto.getSkuId() : goodId;
        GoodsStockVO stockVO = subjectGoodPlatformService.getStockInfo(goodId,skuId);
        // The coupon check runs only when both the group code and the type code match; other goods
        // go straight to the stock change.
        if (good.getGoodGroup() == BizTypeEnum.SUBJECT.getCode() && good.getType() == GoodTypeEnum.SUBJECT_DYNAMIC.getCode()) {
            //验证课代表库存
            int num = dto.getStockOperate() == GoodStockOperateEnum.BUSINESS_ADD ? dto.getNum() : 0-dto.getNum();
            // Only BUSINESS_ADD raises stock; any other operation subtracts num. Example: usable 5
            // plus 3 gives 8, which fails against 7 coupon records; usable 5 minus 3 gives 2 and
            // passes.
            int couponCount = goodsSubjectCouponDao.getRecordCount(good.getGoodId(), dto.getSkuId() == null ? good.getGoodId() : dto.getSkuId());
            int changingQty = stockVO.getUsableQty() + num ;
            if(changingQty > couponCount) {
                throw new ApiException(CodeEnums.PARA_ERR.getCode(),"商品兑换码不足，更改库存失败");
            }
        }
        List<LockUserStockDTO> lockUserStockDTOS = Lists.newArrayList();
        lockUserStockDTOS.add(dto);
        // The single request is wrapped in a one-element list because the platform service takes a
        // batch.
        subjectGoodPlatformService.lockStockByList(LockUserStockByListDTO.getInstance(lockUserStockDTOS,""));
        //调整后的库存
        GoodsStockVO stockAfterVO = subjectGoodPlatformService.getStockInfo(goodId,skuId);
        //校验之前的库存需要取实际的库存数量，而不是可用数量
        int preCurrentQty = stockVO.getCurrentQty() == null ? 0 : stockVO.getCurrentQty();
        // Null quantities count as 0 on both sides, so a change from null to 0 writes no log.
        int afterCurrentQty = stockAfterVO.getCurrentQty() == null ? 0 :  stockAfterVO.getCurrentQty();
        // An entry is built only when currentQty actually moved. The old and new values are stored
        // as strings, and the entity id is the SKU id, or the good id when no SKU was given.
        if(preCurrentQty != afterCurrentQty) {
            SEntityModifyLogs entityModifyLog = new SEntityModifyLogs();
            entityModifyLog.setLogId(IdGenUtil.getInstance().getRandomId());
            entityModifyLog.setCurrentValDesc("现货库存");
            entityModifyLog.setPreviousValDesc("现货库存");
            entityModifyLog.setStoreId(storeId);
            entityModifyLog.setType(2);
            entityModifyLog.setCurrentVal(String.valueOf(afterCurrentQty));
            entityModifyLog.setPreviousVal(String.valueOf(preCurrentQty));
            entityModifyLog.setField("currentQty");
            entityModifyLog.setEntityDesc("库存信息");
            entityModifyLog.setEntity("GGoodsStock");
            entityModifyLog.setBusinessType(LogType.GOOD.getCode());
            entityModifyLog.setUpdateUser(dto.getUserName());
            entityModifyLog.setUpdateTime(Instant.now().toEpochMilli());
            entityModifyLog.setEntityId(String.valueOf(skuId));
            // The log handler is injected as optional, so without a handler bean the changed stock
            // stands and no log is written.
            if (simpleLogHandler != null) {
                simpleLogHandler.addLogsList(Arrays.asList(entityModifyLog));
            }
        }
    }


}
