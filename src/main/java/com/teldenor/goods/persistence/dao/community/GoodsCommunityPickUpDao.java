/*
 * Reads the pick-up rows of a good through Spring Data JPA, either as a list or as a single row
 * keyed by good id.
 */
package com.teldenor.goods.persistence.dao.community;

import com.teldenor.goods.persistence.po.community.GGoodsCommunityPickUp;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GoodsCommunityPickUpDao
        extends JpaRepository<GGoodsCommunityPickUp, Long>, JpaSpecificationExecutor<GGoodsCommunityPickUp> {

    @Query("select pickUp from GGoodsCommunityPickUp pickUp where pickUp.goodId =:goodId order by pickUp.goodId desc")
    List<GGoodsCommunityPickUp> getListByGoodId(@Param("goodId") Long goodId);

    /**
     * Single-result form of the same filter: it returns null when the good has no row, and Spring
     * Data throws if it has more than one, so callers that allow several should use
     * getListByGoodId.
     */
    @Query("select pickUp from GGoodsCommunityPickUp pickUp where pickUp.goodId =:goodId")
    GGoodsCommunityPickUp getPickUpByGoodId(@Param("goodId") Long goodId);

}
