/*
 * Reads and deletes the sales rules of a good, where each rule is told apart by its numeric type.
 * Rules are listed by good in type order, fetched by good and type, or deleted by good and type.
 */
package com.teldenor.goods.persistence.dao.community;

import com.teldenor.goods.persistence.po.community.GGoodsCommunitySalesRules;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GoodsCommunitySalesRulesDao
        extends JpaRepository<GGoodsCommunitySalesRules, Long>, JpaSpecificationExecutor<GGoodsCommunitySalesRules> {
    @Query("select rule from GGoodsCommunitySalesRules rule where rule.goodId =:goodId order by rule.type")
    List<GGoodsCommunitySalesRules> getRuleByGoodId(@Param("goodId") Long goodId);

    /**
     * At most one rule per good and type is expected here: Spring Data returns null when none
     * exists and throws when several match.
     */
    @Query("select rule from GGoodsCommunitySalesRules rule where rule.goodId =:goodId and rule.type=:typ")
    GGoodsCommunitySalesRules getRule(@Param("goodId") Long goodId, @Param("typ") Integer typ);

    /**
     * Bulk JPQL delete that runs in the caller's transaction and bypasses the persistence context,
     * so rule entities already loaded stay there; it returns the number of rows deleted, 0 when
     * none matched.
     */
    @Modifying
    @Query("delete from GGoodsCommunitySalesRules rule where rule.goodId =:goodId and rule.type =:typ")
    int removeSaleRule(@Param("goodId") Long goodId, @Param("typ") Integer typ);
}
