/*
 * Manages goods categories: it lists the children of a parent id, switches the enable flag of one
 * category with a bulk update, and counts a category id within a good group to test that it
 * exists.
 */
package com.teldenor.goods.persistence.dao.standard;

import com.teldenor.goods.persistence.po.standard.GGoodsCategory;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GoodsCategoryDao
        extends JpaRepository<GGoodsCategory, Long>, JpaSpecificationExecutor<GGoodsCategory> {
    @Query("select category from GGoodsCategory category where category.pid =:pid")
    List<GGoodsCategory> getCategoryByPid(@Param("pid") Long pid);

    /**
     * Bulk update run in the caller's transaction; GGoodsCategory entities already loaded keep the
     * old flag, and it returns the rows changed, 0 for an unknown id.
     */
    @Modifying
    @Query(" update GGoodsCategory category set category.isEnable=:isEnable where category.categoryId=:categoryId")
    int updateCategoryEnable(@Param("categoryId") Long categoryId, @Param("isEnable") Integer isEnable);

    /**
     * Gives 0 when the category exists but under another good group, so both id and group must
     * match for a non-zero count.
     */
    @Query(" select count(category.categoryId) from GGoodsCategory category where category.categoryId =:categoryId and category.goodGroup =:goodGroup")
    int checkExist(@Param("categoryId") Long categoryId, @Param("goodGroup") Integer goodGroup);
}
