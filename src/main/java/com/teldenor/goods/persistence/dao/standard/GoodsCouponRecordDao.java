/*
 * Looks up the coupon records tied to a good, SKU and order, either listing them or counting those
 * with a given coupon.
 */
package com.teldenor.goods.persistence.dao.standard;

import com.teldenor.goods.persistence.po.standard.GGoodsCouponRecord;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GoodsCouponRecordDao
        extends JpaRepository<GGoodsCouponRecord, Long>, JpaSpecificationExecutor<GGoodsCouponRecord> {
    @Query("select record from GGoodsCouponRecord record where record.goodId =:goodId and record.skuId =:skuId and record.orderId=:orderId ")
    List<GGoodsCouponRecord> getCoupons(@Param("goodId") Long goodId, @Param("skuId") Long skuId,
                                        @Param("orderId") String orderId);

    /**
     * Counts records matching all four values, so 0 means the coupon has not been recorded for
     * that order line; parameters bind by name, but the Java signature takes coupon first, unlike
     * getCoupons.
     */
    @Query("select count(record.id) from GGoodsCouponRecord record where record.goodId =:goodId and record.skuId =:skuId and record.orderId=:orderId and record.coupon =:coupon")
    int getRecordCount(@Param("coupon") String coupon, @Param("goodId") Long goodId, @Param("skuId") Long skuId,
                       @Param("orderId") String orderId);
}
