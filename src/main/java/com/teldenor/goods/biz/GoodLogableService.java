/*
 * Changes stock for one SKU of a good and records an audit log of what changed. singleChangeStock
 * checks the request and looks up the good. It rejects shared-stock group goods, and for subject
 * dynamic goods it rejects changes that would leave more usable stock than there are redeem codes.
 * It then reads the stock row before and after delegating the change to GoodStockService.
 * getLogList compares those two snapshots, and the resulting logs go to the log handler when one
 * is configured.
 */
package com.teldenor.goods.biz;

import com.teldenor.common.biz.enumerate.BizTypeEnum;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.enumerate.goods.GoodShareStockEnum;
import com.teldenor.common.biz.enumerate.goods.GoodStockOperateEnum;
import com.teldenor.common.biz.enumerate.goods.GoodTypeEnum;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.log.SimpleLogable;
import com.teldenor.common.biz.log.dao.SEntityModifyLogs;
import com.teldenor.common.biz.log.enumerate.LogType;
import com.teldenor.common.biz.log.service.SimpleLogHandler;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockDTO;
import com.teldenor.goods.biz.subject.SubjectGoodPlatformService;
import com.teldenor.goods.persistence.dao.standard.GoodsDao;
import com.teldenor.goods.persistence.dao.standard.GoodsStockDao;
import com.teldenor.goods.persistence.dao.subject.GoodsSubjectCouponDao;
import com.teldenor.goods.persistence.po.standard.GGoods;
import com.teldenor.goods.persistence.po.standard.GGoodsStock;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 商品服务-操作日志业务服务类
 */
@Service
public class GoodLogableService implements SimpleLogable {

    @Autowired
    private GoodStockService goodStockService;

    /**
     * Optional bean: the stock reads around the change depend on it being present.
     */
    @Autowired(required = false)
    private GoodsStockDao goodsStockDao;

    @Autowired
    private GoodsDao goodsDao;

    @Autowired
    private GoodsSubjectCouponDao goodsSubjectCouponDao;

    /**
     * Optional bean: when absent, the stock change still happens but no log is stored.
     */
    @Autowired(required = false)
    private SimpleLogHandler simpleLogHandler;

    @Autowired
    private SubjectGoodPlatformService subjectGoodPlatformService;

    /**
     * @param req
     *            Description 单个商品库存变更操作
     */
    public void singleChangeStock(LockUserStockDTO req) {
        if (req.getGoodId() == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品ID不能为空～");
        }
        if (req.getStockOperate() == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "库存操作类型不能为空～");
        }
        // 如果SKUID为空，则skuid=goodId
        if (req.getSkuId() == null) {
            // Writes the default into the request itself, so the stock reads below and
            // GoodStockService all use the same SKU id.
            req.setSkuId(req.getGoodId());
        }

        GGoods good = goodsDao.findOne(req.getGoodId());
        if (good == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "未找到相关商品信息");
        }

        // Only a good linked to another good (relationGoodId above zero) whose group stock is
        // shared is refused, so an unlinked good with a shared flag passes.
        if (good.getRelationGoodId() > 0 && good.getGroupStock() == GoodShareStockEnum.SHARE.getCode()) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "共享库存类型的集团商品不能更改库存");
        }

        // Only an all-digit store id is parsed, so "-1", "12a" or an empty value gives 0; a digit
        // string too long for a long still throws NumberFormatException.
        Long storeId = StringUtils.isNotEmpty(req.getStoreId()) && StringUtils.isNumeric(req.getStoreId()) ? Long.parseLong(req.getStoreId()) : 0;

        // Snapshot taken before the change; it is the "previous" side of the log diff and the base
        // for the code-count check.
        GGoodsStock previous = goodsStockDao.getBySkuId(req.getSkuId());
        // 专题动态商品：变更后的可用库存不能超过兑换码数量
        if (good.getGoodGroup() == BizTypeEnum.SUBJECT.getCode()
                && good.getType() == GoodTypeEnum.SUBJECT_DYNAMIC.getCode()) {
            // BUSINESS_ADD counts as positive and every other operation as negative, e.g. usable 5
            // with an add of 3 gives 8, which fails if only 7 codes exist.
            int num = req.getStockOperate() == GoodStockOperateEnum.BUSINESS_ADD ? req.getNum().intValue() : 0 - req.getNum().intValue();
            int changingQty = previous.getUsableQty() + num;
            int couponCount = goodsSubjectCouponDao.getRecordCount(good.getGoodId(), req.getSkuId());
            if(changingQty > couponCount){
                throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品兑换码不足，更改库存失败");
            }
        }
        goodStockService.singleChangeStock(req);
        // Re-read after the change so the log shows the stored result, not the requested amount.
        GGoodsStock current = goodsStockDao.getBySkuId(req.getSkuId());

        List<SEntityModifyLogs> logs = getLogList(GGoodsStock.class,
                previous, current,
                req.getUserId(),
                req.getUserName(),
                storeId,
                LogType.GOOD.getCode());

        if(simpleLogHandler!=null){
            simpleLogHandler.addLogsList(logs);
            System.out.println(111);
        }

    }

}
