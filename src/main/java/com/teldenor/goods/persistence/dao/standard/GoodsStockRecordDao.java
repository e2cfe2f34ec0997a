/*
 * Repository for GGoodsStockRecord history rows, keyed by orderId, skuId and goodId. It can re-key
 * the records of a trade number to an order id, list records for an order and SKU, and count a
 * good's records whose businessNo is not 4 or 5.
 */
package com.teldenor.goods.persistence.dao.standard;

import com.teldenor.goods.persistence.po.standard.GGoodsStockRecord;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Holds only query methods. The modifying one needs an active transaction and returns the number
 * of rows changed.
 */
@Repository
public interface GoodsStockRecordDao extends JpaRepository<GGoodsStockRecord,Long>, JpaSpecificationExecutor<GGoodsStockRecord> {

    /**
     * Returns every record with both the given orderId and skuId, in no fixed order.
     */
    @Query("select record from GGoodsStockRecord record where record.orderId =:orderId and record.skuId=:skuId")
    List<GGoodsStockRecord> getByOrderId(@Param("orderId") String orderId,@Param("skuId") Long skuId);

    /**
     * Finds rows whose orderId currently holds the tradeNo value and overwrites it with orderId.
     * After that, getByOrderId finds them under the new value. For example, rows stored under "T1"
     * become rows under "O1".
     */
    @Modifying
    @Query("update GGoodsStockRecord record set record.orderId = :orderId where record.orderId = :tradeNo")
    int updateStockByOrderId(@Param("orderId") String orderId,@Param("tradeNo") String tradeNo);

    /**
     * -获取库存历史的数量
     * @param goodId
     * @return
     */
    @Query("select count(rec.id) from GGoodsStockRecord rec where rec.goodId =:goodId and rec.businessNo not in (4,5)")
    int getStockRecordCount(@Param("goodId") Long goodId);
}
