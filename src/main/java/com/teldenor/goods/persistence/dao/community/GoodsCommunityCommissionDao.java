/*
 * Reads commission rows for goods and SKUs through Spring Data JPA. Besides the inherited CRUD and
 * Specification queries, it looks rows up by good, by a good and SKU pair, or by a batch of SKU
 * ids.
 */
package com.teldenor.goods.persistence.dao.community;

import com.teldenor.goods.persistence.po.community.GGoodsCommunityCommission;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GoodsCommunityCommissionDao
        extends JpaRepository<GGoodsCommunityCommission, Long>, JpaSpecificationExecutor<GGoodsCommunityCommission> {
    @Query("select commission from GGoodsCommunityCommission commission where commission.goodId =:goodId")
    List<GGoodsCommunityCommission> getCommissionByGoodId(@Param("goodId") Long goodId);

    /**
     * Expects at most one row per good and SKU pair: Spring Data returns null when none match and
     * throws when several do.
     */
    @Query("select cmm from GGoodsCommunityCommission cmm where cmm.goodId =:goodId and cmm.skuId =:skuId")
    GGoodsCommunityCommission getCommissionByIds(@Param("goodId") Long goodId, @Param("skuId") Long skuId);

    /**
     * Filters only on SKU id, so rows of any good whose SKU is in the list are returned.
     */
    @Query("select cmm from GGoodsCommunityCommission cmm where cmm.skuId in (:skuIds)")
    List<GGoodsCommunityCommission> getCommissionByBatch(@Param("skuIds") List<Long> skuIds);
}
