/*
 * Lists the enabled categories of one good group in one store, highest sort value first.
 */
package com.teldenor.goods.persistence.dao.standard;

import com.teldenor.goods.persistence.po.standard.GGoodsCategoryShow;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Repository for categories shown in a store.
 */
@Repository
public interface GoodsCategoryShowDao
        extends JpaRepository<GGoodsCategoryShow, Long>, JpaSpecificationExecutor<GGoodsCategoryShow> {
    /**
     * Only rows with isEnable = 1 are returned; the Java argument named type is bound to the group
     * parameter, and a store with no enabled rows yields an empty list.
     */
    @Query("select category from GGoodsCategoryShow category where category.goodGroup =:group and category.storeId=:storeId and category.isEnable=1 order by category.sort desc")
    List<GGoodsCategoryShow> getCategoryByType(@Param("group") Integer type, @Param("storeId") Long storeId);

}
