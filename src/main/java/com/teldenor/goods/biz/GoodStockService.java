/*
 * Reads and writes per-sku stock rows and changes their quantities under a Redis lock, saving a
 * change record for each successful update. Most public change methods borrow a Jedis connection
 * and first claim a per-order, per-operation marker key through filterOrder, so a repeated request
 * is skipped. Some then check earlier change records through checkStockState before calling
 * changeStock for each sku. changeStock holds a per-sku Redis lock while it reads the stock row,
 * runs the DAO update for the operation and saves the record. It returns "0" when nothing changed,
 * which callers turn into an exception; on failure the marker key is deleted so the request can be
 * retried.
 */
package com.teldenor.goods.biz;

import com.alibaba.fastjson.JSON;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.enumerate.IdGenBizCode;
import com.teldenor.common.biz.enumerate.goods.GoodStockOperateEnum;
import com.teldenor.common.biz.enumerate.goods.StockTypeEnum;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.pojo.request.goods.save.StockSaveDTO;
import com.teldenor.common.biz.pojo.request.goods.save.UpdateStockByOrderIdDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockByListDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.subject.SubjectReduceStockDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsStockVO;
import com.teldenor.common.biz.utils.IdGenUtil;
import com.teldenor.common.biz.utils.LDateUtils;
import com.teldenor.common.currency.utils.BeanCopyUtils;
import com.teldenor.common.currency.utils.DateUtils;
import com.teldenor.goods.persistence.dao.standard.GoodsStockDao;
import com.teldenor.goods.persistence.dao.standard.GoodsStockRecordDao;
import com.teldenor.goods.persistence.po.standard.GGoodsStock;
import com.teldenor.goods.persistence.po.standard.GGoodsStockRecord;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.assertj.core.util.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.Jedis;
import redis.clients.util.Pool;

@Service
public class GoodStockService {

    private static final Logger log = LoggerFactory.getLogger(GoodStockService.class);

    /**
     * One Redis connection is borrowed from this pool per public change method and returned in its
     * finally block. That same connection carries both the per-sku lock in changeStock and the
     * repeat markers in filterOrder.
     */
    @Autowired
    private Pool<Jedis> defaultPool;
    @Autowired
    private GoodsStockDao goodsStockDao;
    @Autowired
    private GoodsStockRecordDao goodsStockRecordDao;
    @Autowired
    private GoodsAsyncService goodsAsyncService;

    /**
     * 查询商品库存
     * @param skuId
     * @return
     */
    public GoodsStockVO getStockBySku(Long skuId) {
        // Returns null rather than an empty view when the sku has no stock row; otherwise the
        // row's matching properties are copied into a new view object.
        GGoodsStock stock = goodsStockDao.getBySkuId(skuId);
        if (stock == null) {
            return null;
        }
        GoodsStockVO vo = new GoodsStockVO();
        BeanCopyUtils.copyProperties(stock, vo);
        return vo;
    }

    /**
     * 查询商品库存
     * @param skuIds
     * @return
     */
    public Map<Long, GoodsStockVO> getStockBySkuIds(List<Long> skuIds) {
        // The map is keyed by skuId, so if the DAO returns two rows for one sku the later row
        // replaces the earlier. Skus with no row are simply absent from the map.
        List<GGoodsStock> stocks = goodsStockDao.getBySkuIds(skuIds);
        Map<Long, GoodsStockVO> map = new HashMap<>();
        GoodsStockVO vo = null;
        for (GGoodsStock stock : stocks) {
            vo = new GoodsStockVO();
            BeanCopyUtils.copyProperties(stock, vo);
            map.put(stock.getSkuId(), vo);
        }
        return map;
    }

    /**
     * 查询商品库存
     * @param goodId
     * @return
     */
    public Map<Long, GoodsStockVO> getStockByGoodId(Long goodId) {
        // Same mapping as getStockBySkuIds, but over the rows of one good. A good saved through
        // addGoodStock without a sku id appears under its own good id as key.
        List<GGoodsStock> stocks = goodsStockDao.getByGoodId(goodId);
        Map<Long, GoodsStockVO> map = new HashMap<>();
        GoodsStockVO vo = null;
        for (GGoodsStock stock : stocks) {
            vo = new GoodsStockVO();
            BeanCopyUtils.copyProperties(stock, vo);
            map.put(stock.getSkuId(), vo);
        }
        return map;
    }

    /**
     * 更新库存订单ID
     * @param dto
     */
    @Transactional(rollbackFor = {Exception.class, RuntimeException.class})
    public void updateStockByOrderId(UpdateStockByOrderIdDTO dto) {
        // The DAO returns the affected row count. Zero means no record matched this order id and
        // seq, which is treated as an error so the caller learns the order was not attached. The
        // thrown exception also rolls the transaction back.
        int i = goodsStockRecordDao.updateStockByOrderId(dto.getOrderId(), dto.getSeq());
        if (i == 0) {
            log.error("锁定记录更新订单ID失败：{}", JSON.toJSONString(dto));
            throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "锁定记录更新订单ID失败");
        }
    }

    /**
     * 删除商品库存
     * @param goodId
     */
    @Transactional(rollbackFor = {Exception.class, RuntimeException.class})
    public void removeSkuStock(Long goodId) {
        // A null good id is ignored rather than passed to the DAO.
        if (goodId == null) {
            return;
        }
        goodsStockDao.removeSkuStock(goodId);
    }

    /**
     * 删除商品的 sku
     * @param goodId
     * @param excludedSkus 不删除的 skuId 集合
     */
    @Transactional(rollbackFor = {Exception.class, RuntimeException.class})
    public void removeOtherSkuStock(Long goodId, Set<Long> excludedSkus) {
        if (goodId == null) {
            return;
        }
        // A null or empty exclusion set returns without deleting anything, so this call never
        // removes every sku of a good; removeSkuStock does that.
        if (CollectionUtils.isEmpty(excludedSkus)) {
            return;
        }
        goodsStockDao.removeOtherSkuStock(goodId, excludedSkus);
    }

    /**
     * 查询商品是否有库存变更记录
     * @param goodId
     * @return
     */
    public boolean checkGoodSkuActived(Long goodId) {
        // Any stock change record at all for the good counts as active; a count of 0 returns
        // false.
        return goodsStockRecordDao.getStockRecordCount(goodId) > 0;
    }

    /**
     * 新增/修改商品库存
     * @param saveDTO
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public GGoodsStock addGoodStock(StockSaveDTO saveDTO) {
        // A good id and a non-blank good code are required, while the sku id is optional.
        if (saveDTO == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "库存参数不能为空");
        }
        if (saveDTO.getGoodId() == null) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品ID不能为空");
        }
        if (StringUtils.isBlank(saveDTO.getGoodCode())) {
            throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品编码不能为空");
        }
        GGoodsStock stock = null;
        // Only a request with a sku id looks up an existing row; without one a new row is always
        // built.
        if (saveDTO.getSkuId() != null) {
            stock = goodsStockDao.getBySku(saveDTO.getGoodId(), saveDTO.getSkuId());
        }
        // Quantities are set only when a new row is built, all three to the request qty, or 0 if
        // it is null. For an existing row the request qty is not applied. Example: qty 50 on a new
        // sku gives total, usable and current of 50 each.
        if (stock == null) {
            stock = new GGoodsStock();
            stock.setId(IdGenUtil.getInstance().getRandomId());
            stock.setCode(IdGenUtil.getInstance().getBizId(IdGenBizCode.STOCK));
            stock.setTotalQty(saveDTO.getQty() != null ? saveDTO.getQty().intValue() : 0);
            stock.setUsableQty(saveDTO.getQty() != null ? saveDTO.getQty().intValue() : 0);
            stock.setCurrentQty(saveDTO.getQty() != null ? saveDTO.getQty().intValue() : 0);
        }
        stock.setGoodId(saveDTO.getGoodId());
        stock.setGoodCode(saveDTO.getGoodCode());
        // A null sku id falls back to the good id, so a good without skus is stored as one row
        // whose sku id equals its good id.
        stock.setSkuId(saveDTO.getSkuId() == null ? saveDTO.getGoodId() : saveDTO.getSkuId());
        stock.setType(stock.getSkuId() == stock.getGoodId() ? StockTypeEnum.GOOD.getCode() : StockTypeEnum.SKU.getCode());
        stock.setUpdateTime(LDateUtils.getCurrentMoment());
        // The same object is returned after save, so the caller gets the generated id and code.
        goodsStockDao.save(stock);
        return stock;
    }

    /**
     * 锁/还原 单 sku 库存
     * @param dto
     */
    @Transactional(rollbackFor = {Exception.class, RuntimeException.class})
    public void singleChangeStockSpecial(LockUserStockDTO dto) {

        // Unlike singleChangeStock, this claims no repeat marker and checks no earlier records, so
        // each call runs changeStock again for the same order.
        Jedis jedis = defaultPool.getResource();

        try {

            // 更新商品库存
            String orderKey = changeStock(jedis, dto.getNum(), dto.getSkuId(), dto.getOrderId(), dto.getStockOperate());
            // "0" means there was no stock row, zero rows were updated, or there was too little
            // usable stock. Throwing lets the @Transactional rule roll back.
            if ("0".equals(orderKey)) {
                throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "spec库存更新记录为0");
            }

        } finally {
            defaultPool.returnResource(jedis);
        }

    }

    /**
     * 单 sku 扣库存，失败时返回 false
     * @param dto
     * @return
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean singleSubjectChangeStock(SubjectReduceStockDTO dto) {
        // The marker checked here is the same orderId_A key that singleChangeStock uses for
        // USER_ADD. A deduction made through either method therefore makes the other treat that
        // order as a repeat.
        Jedis jedis = defaultPool.getResource();
        try {
            // 检查重复
            boolean filterOrder = filterOrder(dto.getOrderId(), GoodStockOperateEnum.USER_ADD, jedis, false, false);
            // A repeat reports true, the same as a fresh success, so callers cannot tell the two
            // apart.
            if (filterOrder) {
                log.warn("重复操作库存，orderId={}", dto.getOrderId());
                return true;
            }

            // 更新商品库存
            String orderKey = changeStock(jedis, dto.getNum(), dto.getSkuId(), dto.getOrderId(), GoodStockOperateEnum.USER_ADD);
            if ("0".equals(orderKey)) {
                throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "库存更新记录为0");
            }
        } catch (ApiException e) {
            // Except on NONCE_REPEAT, the ApiException path deletes the marker. Every path returns
            // false instead of throwing, and marks the transaction for rollback.
            if (e.getCode().intValue() != CodeEnums.NONCE_REPEAT.getCode().intValue()) {
                // 更新失败，回滚 key
                filterOrder(dto.getOrderId(), GoodStockOperateEnum.USER_ADD, jedis, false, true);
            }
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            log.warn(">>>>> 课代表-扣库存失败：p:{} error:{}<<<<<", JSON.toJSONString(dto), e);
            return false;
        } catch (RuntimeException e) {
            // 更新失败，回滚 key
            filterOrder(dto.getOrderId(), GoodStockOperateEnum.USER_ADD, jedis, false, true);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            log.warn(">>>>> 课代表-扣库存失败,RunTimeException：p:{} error:{}<<<<<", JSON.toJSONString(dto), e);
            return false;
        } catch (Exception e) {
            // 更新失败，回滚 key
            filterOrder(dto.getOrderId(), GoodStockOperateEnum.USER_ADD, jedis, false, true);
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            log.warn(">>>>> 课代表-扣库存失败,未知异常：p:{} error:{}<<<<<", JSON.toJSONString(dto), e);
            return false;
        } finally {
            defaultPool.returnResource(jedis);
        }
        return true;
    }

    /**
     * 锁/还原 单 sku 库存
     * @param dto
     */
    @Transactional(rollbackFor = {Exception.class, RuntimeException.class})
    public void singleChangeStock(LockUserStockDTO dto) {

        // The marker is claimed before the state check and the stock change, so two concurrent
        // identical requests cannot both get past it. Every failure after that point deletes the
        // marker again.
        Jedis jedis = defaultPool.getResource();

        try {

            // 检查重复
            boolean filterOrder = filterOrder(dto.getOrderId(), dto.getStockOperate(), jedis, dto.getIsRemoveAdd(), false);
            if (filterOrder) {
                log.warn("重复操作库存，orderId={}", dto.getOrderId());
                return;
            }

            // USER_LOCK_ADD starts an order's chain and has no earlier record to look for, and
            // isRemoveAdd requests also skip the check. Other operations need their forward
            // record; for example, USER_REDUCE needs an existing USER_ADD record for this order
            // and sku.
            if (GoodStockOperateEnum.USER_LOCK_ADD.getCode() != dto.getStockOperate().getCode() && !dto.getIsRemoveAdd()) {
                // 校验订单存在状态
                boolean checkStockState = checkStockState(dto.getSkuId(), dto.getOrderId(), dto.getStockOperate(), dto.getIsRemoveAdd());
                if (!checkStockState) {
                    log.error("扣减库存状态校验失败：{}", JSON.toJSONString(dto));
                    // A failed state check returns without throwing, so the caller sees it as
                    // success while stock stays unchanged. Its marker is cleared, so a valid retry
                    // is not refused as a repeat.
                    filterOrder(dto.getOrderId(), dto.getStockOperate(), jedis, dto.getIsRemoveAdd(), true);
                    return;
                }
            }

            // 更新商品库存
            String orderKey = changeStock(jedis, dto.getNum(), dto.getSkuId(), dto.getOrderId(), dto.getStockOperate());
            // "0" becomes an ApiException, which the catch below turns into marker deletion and a
            // rethrow.
            if ("0".equals(orderKey)) {
                throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "库存更新记录为0");
            }

        } catch (ApiException e) {
            // A NONCE_REPEAT code leaves the marker in place; any other code deletes it. The
            // exception is rethrown as a fresh ApiException with the same code and message, so the
            // @Transactional rule rolls the database work back.
            if (e.getCode().intValue() != CodeEnums.NONCE_REPEAT.getCode().intValue()) {
                // 更新失败，回滚 key
                filterOrder(dto.getOrderId(), dto.getStockOperate(), jedis, dto.getIsRemoveAdd(), true);
            }
            throw ApiException.getInstance(e.getCode(), e.getErrMsg());
        } catch (RuntimeException e) {
            // 更新失败，回滚 key
            filterOrder(dto.getOrderId(), dto.getStockOperate(), jedis, dto.getIsRemoveAdd(), true);
            // The exception is rethrown unchanged after the marker is deleted, so the rollback
            // rule applies to it too.
            throw e;
        } catch (Exception e) {
            // 更新失败，回滚 key
            filterOrder(dto.getOrderId(), dto.getStockOperate(), jedis, dto.getIsRemoveAdd(), true);
            throw e;
        } finally {
            defaultPool.returnResource(jedis);
        }
    }

    /**
     * 批量 sku 锁库存
     * @param dto
     */
    @Transactional(rollbackFor = {Exception.class, RuntimeException.class})
    public void batchChangeStockSpecial(LockUserStockByListDTO dto) {

        // Applies each list item through changeStock in list order under the list's order id, with
        // no repeat marker and no state check.
        Jedis jedis = defaultPool.getResource();

        try {

            String orderKey = "";
            for (LockUserStockDTO lockUserStock : dto.getList()) {
                // 更新商品库存
                orderKey = changeStock(jedis, lockUserStock.getNum(), lockUserStock.getSkuId(), dto.getOrderId(), lockUserStock.getStockOperate());
                // The first item that changes nothing throws. Because the exception leaves the
                // method, the transaction undoes the database updates already made for earlier
                // items.
                if ("0".equals(orderKey)) {
                    throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), " spec库存更新记录为0");
                }
            }
        } finally {
            defaultPool.returnResource(jedis);
        }
    }

    /**
     * 批量 sku 锁/还原库存
     * @param dto
     */
    @Transactional(rollbackFor = {Exception.class, RuntimeException.class})
    public void batchChangeStock(LockUserStockByListDTO dto) {

        // One marker guards the whole list, built from the list's order id and the first item's
        // operation. The list therefore must not be empty, and a marker is claimed only for that
        // first operation.
        Jedis jedis = defaultPool.getResource();

        try {

            // 检查重复，所有 sku 使用同一个订单 key 校验
            boolean filterOrder = filterOrder(dto.getOrderId(), dto.getList().get(0).getStockOperate(), jedis, dto.getIsRemoveAdd(), false);
            if (filterOrder) {
                log.warn("重复操作库存，orderId={}", dto.getOrderId());
                return;
            }

            String orderKey = "";
            for (LockUserStockDTO lockUserStock : dto.getList()) {
                // An item that fails the state check is skipped with a warning while the rest of
                // the list is still applied. In singleChangeStock, by contrast, the whole call
                // returns.
                if (GoodStockOperateEnum.USER_LOCK_ADD.getCode() != lockUserStock.getStockOperate().getCode() && !dto.getIsRemoveAdd()) {
                    // 校验订单存在状态
                    boolean checkStockState = checkStockState(lockUserStock.getSkuId(), lockUserStock.getOrderId(), lockUserStock.getStockOperate(), dto.getIsRemoveAdd());
                    if (!checkStockState) {
                        log.warn("扣减库存状态校验失败：{}", JSON.toJSONString(lockUserStock));
                        continue;
                    }
                }

                // 更新商品库存
                orderKey = changeStock(jedis, lockUserStock.getNum(), lockUserStock.getSkuId(), dto.getOrderId(), lockUserStock.getStockOperate());
                // A zero-change item throws, and through the catch below it deletes the shared
                // marker so the whole list can be sent again. The transaction also undoes the
                // updates made for earlier items.
                if ("0".equals(orderKey)) {
                    throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "库存更新记录为0");
                }

            }
        } catch (ApiException e) {
            if (e.getCode().intValue() != CodeEnums.NONCE_REPEAT.getCode().intValue()) {
                // 更新失败，回滚 key
                filterOrder(dto.getOrderId(), dto.getList().get(0).getStockOperate(), jedis, dto.getIsRemoveAdd(), true);
            }
            throw ApiException.getInstance(e.getCode(), e.getErrMsg());
        } catch (RuntimeException e) {
            // 更新失败，回滚 key
            filterOrder(dto.getOrderId(), dto.getList().get(0).getStockOperate(), jedis, dto.getIsRemoveAdd(), true);
            // The full stack trace is logged before the rethrow, after the shared marker has been
            // deleted so the list can be sent again.
            log.error(ExceptionUtils.getFullStackTrace(e));
            throw e;
        } catch (Exception e) {
            // 更新失败，回滚 key
            filterOrder(dto.getOrderId(), dto.getList().get(0).getStockOperate(), jedis, dto.getIsRemoveAdd(), true);
            log.error(ExceptionUtils.getFullStackTrace(e));
            throw e;
        } finally {
            defaultPool.returnResource(jedis);
        }
    }

    /**
     * 更新商品库存
     * @param jedis
     * @param num 变更数量
     * @param skuId sku ID
     * @param orderId 订单ID
     * @param stockOperate 库存操作
     * @return
     */
    private String changeStock(Jedis jedis, int num, long skuId, String orderId, GoodStockOperateEnum stockOperate) {
        // One lock key per sku, so concurrent changes to the same sku wait for each other, while
        // different skus proceed independently. The key holds this call's own value, and the
        // finally block deletes it only while it still holds that value.
        String redisKey = "goods:sku:stock:lock:" + skuId;
        String lockValue = UUID.randomUUID().toString();
        boolean locked = false;
        int updateRow = 0;
        String orderKey = "";
        try {
            // redis 分布式锁
            for (int i = 0; i < 200; i++) {
                // redis 锁库存
                String result = jedis.set(redisKey, lockValue, "NX", "PX", 5000);
                // SET with NX and PX 5000 succeeds only if the key is absent, and it expires the
                // key after 5 seconds so a holder that dies still frees the lock. Up to 200 tries
                // with a 2 ms sleep between them give a wait of at least about 400 ms before
                // giving up.
                if ("OK".equals(result)) {
                    locked = true;
                    break;
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    log.error(ExceptionUtils.getFullStackTrace(e));
                }
            }
            // The lock failure thrown here is caught by the catch at the end of this method and
            // replaced by a SYS_BIZ_ERR ApiException carrying the generic failure message.
            if (!locked) {
                throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "库存锁获取失败");
            }

            // 查询旧库存
            GGoodsStock goodsStock = goodsStockDao.getBySkuId(skuId);
            // A sku without a stock row returns "0" without touching stock or writing a record,
            // the same result as a zero-row update.
            if (goodsStock == null) {
                return String.valueOf(updateRow);
            }

            // The record starts as a snapshot with before equal to after, and each case below
            // overwrites only the quantities it changes. The business number stores the operation
            // code, which checkStockState later matches against.
            GGoodsStockRecord record = createStockRecord(goodsStock, orderId);
            record.setBusinessNo(stockOperate.getCode());

            // 分单
            Random r = new Random();

            // 锁库存
            switch (stockOperate) {
                // 用户扣库存
                case USER_ADD:
                    // 当前库存 -N
                    updateRow = goodsStockDao.updateUserStock(goodsStock.getGoodId(), skuId, num);
                    // 当前库存 变更记录
                    record.setCurrentQtyChange(num);
                    // Change fields always hold the positive num, and the after fields carry the
                    // direction. Example: current 10, order 5 and num 3 give current after 7 and
                    // order after 2, with key O1_A for order O1.
                    record.setCurrentQtyAfter(record.getCurrentQtyBefore() - num);
                    // 下单库存 变更记录
                    record.setOrderQtyChange(num);
                    record.setOrderQtyAfter(record.getOrderQtyBefore() - num);
                    // 订单标识
                    orderKey = orderId + "_A";
                    break;
                // 用户还原库存
                case USER_REDUCE:
                    // Reverses a deduction: current and usable each go up by num, so usable 4 plus
                    // 3 gives 7. The record leaves order quantity unchanged.
                    updateRow = goodsStockDao.returnUserStock(goodsStock.getGoodId(), skuId, num);
                    // 当前库存 变更记录
                    record.setCurrentQtyChange(num);
                    record.setCurrentQtyAfter(record.getCurrentQtyBefore() + num);
                    // 可用库存 变更记录
                    record.setUsableQtyChange(num);
                    record.setUsableQtyAfter(record.getUsableQtyBefore() + num);
                    // 订单标识
                    orderKey = orderId + "_R";
                    break;
                // 用户锁定
                case USER_LOCK_ADD:
                    // 可用库存 -N，下单库存 +N
                    updateRow = goodsStockDao.lockUserStock(goodsStock.getGoodId(), skuId, num);
                    //可用库存 变更记录
                    record.setUsableQtyChange(num);
                    // Locking moves num from usable to order quantity: usable 8 and order 0 with
                    // num 2 give usable 6 and order 2 in the record.
                    record.setUsableQtyAfter(record.getUsableQtyBefore() - num);
                    // 下单库存 变更记录
                    record.setOrderQtyChange(num);
                    record.setOrderQtyAfter(record.getOrderQtyBefore() + num);
                    // 订单标识
                    orderKey = orderId + "_LA";
                    break;
                // 用户锁定还原
                case USER_LOCK_REDUCE:
                    // 可用库存 +N，下单库存 -N
                    updateRow = goodsStockDao.returnLockUserStock(goodsStock.getGoodId(), skuId, num);
                    //可用库存 变更记录
                    record.setUsableQtyChange(num);
                    // The exact inverse of USER_LOCK_ADD, recorded under the _LR key that
                    // filterOrder builds for this operation.
                    record.setUsableQtyAfter(record.getUsableQtyBefore() + num);
                    // 下单库存 变更记录
                    record.setOrderQtyChange(num);
                    record.setOrderQtyAfter(record.getOrderQtyBefore() - num);
                    // 订单标识
                    orderKey = orderId + "_LR";
                    break;
                // 业务增加库存
                case BUSINESS_ADD:
                    // 业务加库存，当前库存 +N
                    updateRow = goodsStockDao.updateBusinessStock(goodsStock.getGoodId(), skuId, num);
                    // 当前库存 变更记录
                    record.setCurrentQtyChange(num);
                    // Business changes set no order key, so orderKey stays empty. The record's
                    // order id is replaced by the current time string plus "_" and a random number
                    // from 0 to 99.
                    record.setCurrentQtyAfter(record.getCurrentQtyBefore() + num);
                    // 可用库存 变更记录
                    record.setUsableQtyChange(num);
                    record.setUsableQtyAfter(record.getUsableQtyBefore() + num);
                    // 分单
                    record.setOrderId(DateUtils.getDateBYyyymmddhhMMss() + "_" + r.nextInt(100));
                    break;
                // 业务锁库存-加库存
                case TIMEOUT_USER_LOCK_THEN_ADD:
                    // The timeout cases also return an empty orderKey on success, and the record
                    // keeps the order id passed in.
                    updateRow = goodsStockDao.lockAndUpdateUserStock(goodsStock.getGoodId(), skuId, num);
                    // 当前库存 变更记录
                    record.setCurrentQtyChange(num);
                    record.setCurrentQtyAfter(record.getCurrentQtyBefore() - num);
                    // 可用库存 变更记录
                    record.setUsableQtyChange(num);
                    record.setUsableQtyAfter(record.getUsableQtyBefore() - num);
                    break;
                // 业务锁库存-减库存
                case TIMEOUT_USER_LOCK_THEN_REDUCE:
                    updateRow = goodsStockDao.lockAndReturnUserStock(goodsStock.getGoodId(), skuId, num);
                    // 当前库存 变更记录
                    record.setCurrentQtyChange(num);
                    record.setCurrentQtyAfter(record.getCurrentQtyBefore() + num);
                    // 可用库存 变更记录
                    record.setUsableQtyChange(num);
                    record.setUsableQtyAfter(record.getUsableQtyBefore() + num);
                    break;
                // 业务扣减库存
                case BUSINESS_REDUCE:
                    // 没有可用库存，不可以扣库存
                    if (goodsStock.getUsableQty() >= num) {
                        // Stock is reduced only when the usable quantity read above covers num.
                        // For example, usable 5 with num 5 passes, while num 6 leaves updateRow at
                        // 0 and the call returns "0". The DAO receives -num through the same
                        // update method as BUSINESS_ADD.
                        updateRow = goodsStockDao.updateBusinessStock(goodsStock.getGoodId(), skuId, -num);
                        // 当前库存 变更记录
                        record.setCurrentQtyChange(num);
                        record.setCurrentQtyAfter(record.getCurrentQtyBefore() - num);
                        // 可用库存 变更记录
                        record.setUsableQtyChange(num);
                        record.setUsableQtyAfter(record.getUsableQtyBefore() - num);
                        // 分单
                        record.setOrderId(DateUtils.getDateBYyyymmddhhMMss() + "_" + r.nextInt(100));
                    } else {
                        updateRow = 0;
                    }
                    break;
            }

            // 保存库存变更记录
            if (updateRow > 0) {
                // The record is saved only when the update touched a row. Otherwise "0" replaces
                // the order key, which every public caller here treats as failure.
                goodsStockRecordDao.save(record);
            } else {
                orderKey = "0";
            }
            return orderKey;
        } catch (Exception e) {
            // Any failure inside, including DAO errors and lock timeout, is logged and rethrown as
            // one SYS_BIZ_ERR ApiException, so callers never see the original exception type.
            log.error(ExceptionUtils.getFullStackTrace(e));
            throw ApiException.getInstance(CodeEnums.SYS_BIZ_ERR.getCode(), "库存扣减失败");
        } finally {
            // The Lua script compares and deletes in one server-side step, so a lock that expired
            // and was taken by another call is not removed by this one. When no lock was obtained,
            // the value never matches and nothing is deleted.
            jedis.eval("if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) end return 0",
                    Collections.singletonList(redisKey), Collections.singletonList(lockValue));
        }
    }

    /**
     * 订单防重复
     * @param orderId 订单ID
     * @param stockOperate 库存操作
     * @param jedis
     * @return true 存在值，重复操作过，false 不存在值，没有执行过操作
     */
    private boolean filterOrder(String orderId, GoodStockOperateEnum stockOperate, Jedis jedis, boolean isRemoveAdded, boolean rollBack) {

        // Keys combine the order id with the same suffixes changeStock returns (_A, _R, _LA, _LR).
        // Business operations map to BUSINESS and are never deduplicated. Any other operation,
        // such as the two timeout cases, leaves the key blank and is reported as a repeat, so the
        // calling method returns without changing stock.
        String key = "";
        switch (stockOperate) {
            case USER_ADD:
                key = orderId + "_A";
                break;
            case USER_REDUCE:
                key = orderId + "_R";
                break;
            case USER_LOCK_ADD:
                key = orderId + "_LA";
                break;
            case USER_LOCK_REDUCE:
                key = orderId + "_LR";
                break;
            case BUSINESS_ADD:
                key = "BUSINESS";
                break;
            case BUSINESS_REDUCE:
                key = "BUSINESS";
                break;
        }

        if ("BUSINESS".equals(key)) {
            return false;
        } else if (StringUtils.isBlank(key)) {
            return true;
        } else {
            // Example full key: order O1 with USER_ADD becomes goods:stock:filterO1_A.
            key = "goods:stock:filter" + key;

            // Rollback mode only deletes the marker and then falls through to return true, a value
            // every rollback caller ignores.
            if (rollBack) {
                jedis.del(key);
            } else {
                // isRemoveAdded 时还原库存不做防重复校验
                if (isRemoveAdded) {
                    // A USER_REDUCE in isRemoveAdded mode neither sets nor checks a marker, so it
                    // can run for the same order more than once.
                    if (stockOperate.getCode().intValue() == GoodStockOperateEnum.USER_REDUCE.getCode().intValue()) {
                        return false;
                    }
                }

                // SET NX succeeds only for the first caller. The marker lasts 86400000 ms, which
                // is 24 hours, after which the same order and operation is accepted again.
                String result = jedis.set(key, key, "NX", "PX", 86400000);
                // 成功设置 key，可以操作库存
                if ("OK".equals(result)) {
                    // In isRemoveAdded mode, lock and unlock markers clear each other, so an order
                    // can be locked, unlocked and locked again. Example: O1 locks and sets O1_LA;
                    // the unlock sets O1_LR and deletes O1_LA, letting a later lock of O1 pass.
                    if (isRemoveAdded) {
                        // 删除下单库存的 key
                        if (stockOperate.getCode().intValue() == GoodStockOperateEnum.USER_LOCK_REDUCE.getCode().intValue()) {
                            key = "goods:stock:filter" + orderId + "_LA";
                            log.info(">>>>> Order:{} 还原库存后，锁定库存key:{} 去除 <<<<<", orderId, key);
                            jedis.del(key);
                        }
                        // 还原下单库存的 key
                        if (stockOperate.getCode().intValue() == GoodStockOperateEnum.USER_LOCK_ADD.getCode().intValue()) {
                            key = "goods:stock:filter" + orderId + "_LR";
                            log.info(">>>>> Order:{} 锁定库存后，还原库存key:{} 去除 <<<<<", orderId, key);
                            jedis.del(key);
                        }
                    }
                    return false;
                }
            }
        }
        // Reached when the marker already existed, or in rollback mode.
        return true;
    }

    /**
     * 校验订单存在状态
     * @param skuId
     * @param orderId
     * @param stockOperate
     * @param isRemoveAdd
     * @return
     */
    private boolean checkStockState(Long skuId, String orderId, GoodStockOperateEnum stockOperate, boolean isRemoveAdd) {

        // Business operations never look up records and keep this empty list; they pass through
        // the flag set below.
        List<GGoodsStockRecord> records = Lists.newArrayList();

        // 增减库存不用校验有无记录
        if (GoodStockOperateEnum.BUSINESS_ADD.getCode().intValue() != stockOperate.getCode().intValue() && GoodStockOperateEnum.BUSINESS_REDUCE.getCode().intValue() != stockOperate.getCode().intValue()) {

            // 查询历史订单操作记录
            records = goodsStockRecordDao.getByOrderId(orderId, skuId);

            // Any earlier record with the same operation code for this order and sku fails the
            // check unless isRemoveAdd is set. For example, a second USER_ADD for order O1 finds
            // the first one's record and returns false.
            for (GGoodsStockRecord record : records) {
                // 已存在相同操作记录，不可重复操作
                if (stockOperate.getCode().intValue() == record.getBusinessNo() && !isRemoveAdd) {
                    return false;
                }
            }
        }

        Optional<GGoodsStockRecord> optional = Optional.empty();
        boolean flag = false;
        // 校验订单存在状态
        // 必须存在指定操作才可以逆向操作库存
        switch (stockOperate) {
            // Each reverse operation needs its forward record: USER_ADD and USER_LOCK_REDUCE need
            // a USER_LOCK_ADD record, and USER_REDUCE needs a USER_ADD record. Operations without
            // a case here, such as USER_LOCK_ADD and the timeout ones, return false.
            case USER_ADD:
                optional = records.stream().filter(a -> a.getBusinessNo() == GoodStockOperateEnum.USER_LOCK_ADD.getCode().intValue()).findFirst();
                break;
            case USER_REDUCE:
                optional = records.stream().filter(a -> a.getBusinessNo() == GoodStockOperateEnum.USER_ADD.getCode().intValue()).findFirst();
                break;
            case USER_LOCK_REDUCE:
                optional = records.stream().filter(a -> a.getBusinessNo() == GoodStockOperateEnum.USER_LOCK_ADD.getCode().intValue()).findFirst();
                break;
            case BUSINESS_ADD:
                flag = true;
                break;
            case BUSINESS_REDUCE:
                flag = true;
                break;
        }

        if (!optional.isPresent() && !flag) {
            return false;
        }
        return true;
    }

    /**
     * 生成库存变更对象
     * @param goodsStock
     * @param orderId
     * @return
     */
    private GGoodsStockRecord createStockRecord(GGoodsStock goodsStock, String orderId) {
        // Every quantity starts with before and after equal to the row's value and a change of 0,
        // so a quantity an operation leaves alone is recorded as unchanged. changeStock never
        // alters the lock quantity.
        GGoodsStockRecord record = new GGoodsStockRecord();
        // 新增库存流水记录
        record.setId(IdGenUtil.getInstance().getRandomId());
        record.setGoodId(goodsStock.getGoodId());
        record.setSkuId(goodsStock.getSkuId());
        record.setStockId(goodsStock.getId());
        record.setStoreId(goodsStock.getStoreId());
        // A null order id is stored as an empty string.
        record.setOrderId(orderId == null ? "" : orderId);

        record.setCurrentQtyBefore(goodsStock.getCurrentQty());
        record.setCurrentQtyChange(0);
        record.setCurrentQtyAfter(goodsStock.getCurrentQty());

        record.setUsableQtyBefore(goodsStock.getUsableQty());
        record.setUsableQtyChange(0);
        record.setUsableQtyAfter(goodsStock.getUsableQty());

        record.setOrderQtyBefore(goodsStock.getOrderQty());
        record.setOrderQtyChange(0);
        record.setOrderQtyAfter(goodsStock.getOrderQty());

        record.setLockQtyBefore(goodsStock.getLockQty());
        record.setLockQtyChange(0);
        record.setLockQtyAfter(goodsStock.getLockQty());

        // The create time is the formatted date string from DateUtils, the same source changeStock
        // uses for business order ids.
        record.setCreateTime(DateUtils.getDateBYyyymmddhhMMss());
        return record;
    }

}
