/*
 * Reads and changes per-SKU stock rows that carry four counters: totalQty, currentQty, usableQty
 * and orderQty. Placing an order moves num from usableQty to orderQty only if usableQty >= num. A
 * cancel moves it back. Payment subtracts num from currentQty and orderQty. A refund adds num to
 * currentQty and usableQty. A merchant adjustment adds num to total, current and usable together.
 * For example, usable 10, order 0 and current 10, locked by 3, gives usable 7 and order 3; payment
 * then gives current 7 and order 0. A guarded update that matches no row returns 0, so callers
 * must check the result.
 */
package com.teldenor.goods.persistence.dao.standard;

import com.teldenor.goods.persistence.po.standard.GGoodsStock;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Only updateBusinessStock clears the persistence context after it runs. After the other bulk
 * updates, any GGoodsStock entity already loaded in the same context keeps its old counters until
 * it is reloaded. getBySkuId uses SELECT ... FOR UPDATE, so the row stays locked until the
 * surrounding transaction ends.
 */
@Repository
public interface GoodsStockDao extends JpaRepository<GGoodsStock, Long>, JpaSpecificationExecutor<GGoodsStock> {

    /**
     * 查询单个sku详情
     * @param skuId
     * @return
     */
    @Query(value = "select * from g_goods_stock stock where stock.sku_id =:skuId and stock.delete_time = 0 for update",nativeQuery = true)
    GGoodsStock getBySkuId(@Param("skuId") Long skuId);

    /**
     * Returns live rows (deleteTime 0) of every type for the good.
     */
    @Query("select stock from GGoodsStock stock where stock.goodId =:goodId and stock.deleteTime = 0")
    List<GGoodsStock> getByGoodId(@Param("goodId") Long goodId);

    /**
     * No ORDER BY, so the result order is not fixed. Ids without a live row are simply missing
     * from the result.
     */
    @Query("select stock from GGoodsStock stock where stock.skuId in(:skuIds) and stock.deleteTime = 0")
    List<GGoodsStock> getBySkuIds(@Param("skuIds") List<Long> skuIds);

    /**
     * Same as getByGoodId, but it keeps only the type 1 rows.
     */
    @Query("select stock from GGoodsStock stock where stock.goodId =:goodId and stock.type = 1 and stock.deleteTime = 0")
    List<GGoodsStock> getSkuStockByGoodId(@Param("goodId") Long goodId);

    /**
     * The single goodId parameter is bound to both skuId and goodId, so only a type 2 row whose
     * skuId equals its goodId matches. For example, goodId 42 finds the row with goodId 42 and
     * skuId 42. The method returns null when nothing matches. It throws
     * IncorrectResultSizeDataAccessException if more than one row matches.
     */
    @Query("select stock from GGoodsStock stock where stock.skuId =:goodId and stock.goodId =:goodId and stock.type = 2 and stock.deleteTime = 0")
    GGoodsStock getSingleGoodById(@Param("goodId")Long goodId);

    /**
     * Looks up the live type 1 row for one good and SKU pair, and returns null if there is none.
     */
    @Query("select stock from GGoodsStock stock where stock.goodId=:goodId and stock.skuId =:skuId and stock.type = 1 and stock.deleteTime = 0")
    GGoodsStock getBySku(@Param("goodId")Long goodId, @Param("skuId")Long skuId);

    /**
     * 用户下单员库存
     * @param goodId
     * @param skuId
     * @param num
     * @return
     */
    @Modifying
    @Query("update GGoodsStock stock set stock.usableQty = stock.usableQty-:num,stock.orderQty = stock.orderQty+:num where stock.goodId = :goodId and stock.skuId = :skuId and stock.usableQty>=:num")
    int lockUserStock(@Param("goodId") Long goodId, @Param("skuId") Long skuId, @Param("num") Integer num);

    /**
     * 用户订单取消库存
     * @param goodId
     * @param skuId
     * @param num
     * @return
     */
    @Modifying
    @Query("update GGoodsStock stock set stock.usableQty = stock.usableQty+:num,stock.orderQty = stock.orderQty-:num where stock.goodId = :goodId and stock.skuId = :skuId")
    int returnLockUserStock(@Param("goodId") Long goodId, @Param("skuId") Long skuId, @Param("num") Integer num);

    /**
     * 用户付款成功后扣减库存
     * @param goodId
     * @param skuId
     * @param num
     * @return
     */
    @Modifying
    @Query("update GGoodsStock stock set stock.currentQty = stock.currentQty-:num,stock.orderQty = stock.orderQty-:num where stock.goodId = :goodId and " +
            "stock.skuId = :skuId and stock.currentQty >=:num")
    int updateUserStock(@Param("goodId") Long goodId, @Param("skuId") Long skuId, @Param("num") Integer num);

    /**
     * 用户退款成功后增加库存
     * @param goodId
     * @param skuId
     * @param num
     * @return
     */
    @Modifying
    @Query("update GGoodsStock stock set stock.currentQty = stock.currentQty+:num,stock.usableQty = stock.usableQty+:num where stock.goodId = :goodId and stock.skuId = :skuId")
    int returnUserStock(@Param("goodId") Long goodId, @Param("skuId") Long skuId, @Param("num") Integer num);

    /**
     * 商家增减库存
     * @param goodId
     * @param skuId
     * @param num
     * @return
     */
    @Modifying(clearAutomatically = true)
    @Query("update GGoodsStock stock set stock.totalQty = stock.totalQty+:num,stock.currentQty = stock.currentQty+:num,stock.usableQty = stock.usableQty+:num where stock.goodId = :goodId and stock.skuId = :skuId")
    int updateBusinessStock(@Param("goodId") Long goodId, @Param("skuId") Long skuId, @Param("num") Integer num);
    /**
     * 用户下单和付款分别扣减
     * @param goodId
     * @param skuId
     * @param num
     * @return
     */
    @Modifying
    @Query("update GGoodsStock stock set stock.usableQty = stock.usableQty-:num,stock.currentQty = stock.currentQty-:num where stock.goodId = :goodId and stock.skuId = :skuId and stock.usableQty>=:num and stock.currentQty>=:num")
    int lockAndUpdateUserStock(@Param("goodId") Long goodId, @Param("skuId") Long skuId, @Param("num") Integer num);

    /**
     * 用户下单取消和退款分别增加库存
     * @param goodId
     * @param skuId
     * @param num
     * @return
     */
    @Modifying
    @Query("update GGoodsStock stock set stock.usableQty = stock.usableQty+:num,stock.currentQty = stock.currentQty+:num where stock.goodId = :goodId and stock.skuId = :skuId")
    int lockAndReturnUserStock(@Param("goodId") Long goodId, @Param("skuId") Long skuId, @Param("num") Integer num);

    /**
     * 删除当前商品库存
     * @param goodId
     * @return
     */
    @Modifying
    @Query("delete from GGoodsStock stock where stock.goodId =:goodId and stock.type = 1")
    int removeSkuStock(@Param("goodId") Long goodId);

    /**
     * -删除未使用的sku库存
     * @param excludedSkus
     * @return
     */
    @Modifying
    @Query("delete from GGoodsStock stock where stock.goodId =:goodId and stock.skuId not in(:excludedSkus) and stock.type = 1")
    int removeOtherSkuStock(@Param("goodId") Long goodId, @Param("excludedSkus") Collection<Long> excludedSkus);
}
