/*
 * Manages per-SKU goods coupons, marked by a used flag and a soft-delete isDeleted flag. Unused,
 * non-deleted coupons can be counted or claimed oldest-first under a row lock, and claimed codes
 * are marked as used.
 */
package com.teldenor.goods.persistence.dao.subject;

import com.teldenor.goods.persistence.po.subject.GGoodsSubjectCoupons;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * -商品券的修改
 */
@Repository
public interface GoodsSubjectCouponDao extends JpaRepository<GGoodsSubjectCoupons, Long>, JpaSpecificationExecutor<GGoodsSubjectCoupons> {

    /**
     * Soft delete: the rows stay in the table with isDeleted set to 1. getNewCoupons and
     * getRecordCount then skip them.
     */
    @Modifying
    @Query("update GGoodsSubjectCoupons cp set cp.isDeleted = 1 where cp.id in (:couponIds)")
    int removeCoupons(@Param("couponIds") List<Long> couponIds);

    /**
     * Sets used = 1 on every row matching the good, SKU and coupon code, so a duplicated code is
     * marked on all its rows.
     */
    @Modifying
    @Query("update GGoodsSubjectCoupons cp set cp.used = 1 where cp.goodId =:goodId and cp.skuId=:skuId and cp.coupon=:coupon")
    int syncUsedCoupon(@Param("goodId") Long goodId,@Param("skuId") Long skuId,@Param("coupon")String couponNo);

    /**
     * Takes the oldest num unused, non-deleted coupons by create_time. FOR UPDATE locks them until
     * the transaction ends, so a concurrent call for the same SKU waits instead of claiming the
     * same rows. If fewer than num exist, fewer are returned.
     */
    @Query(value = "select cp.* from g_goods_subject_coupons cp where cp.good_id=:goodId and cp.sku_id=:skuId and cp.used = 0 and cp.is_deleted = 0 order by create_time limit :num for update",nativeQuery = true)
    List<GGoodsSubjectCoupons> getNewCoupons(@Param("goodId") Long goodId, @Param("skuId") Long skuId, @Param("num") Integer qty);

    /**
     * Returns coupons for the SKUs whatever their used or isDeleted flags.
     */
    @Query("select cp from GGoodsSubjectCoupons cp where cp.skuId in (:skus) ")
    List<GGoodsSubjectCoupons> getCoupons(@Param("skus") List<Long> skus);

    /**
     * 查询未使用且未删除的商品券数量
     * @param goodId
     * @param skuId
     * @return
     */
    @Query("select count(cp.id) from GGoodsSubjectCoupons cp where cp.goodId =:goodId and cp.skuId =:skuId and cp.used = 0 and cp.isDeleted = 0")
    int getRecordCount(@Param("goodId") Long goodId,@Param("skuId") Long skuId);

    /**
     * Distinct SKU ids for the coupons. For example, three coupons on SKUs 5, 5 and 9 yield 5 and
     * 9.
     */
    @Query("select distinct cp.skuId from GGoodsSubjectCoupons cp where cp.id in (:couponIds)")
    List<Long> getSkuIds(@Param("couponIds") List<Long> couponIds);
}
