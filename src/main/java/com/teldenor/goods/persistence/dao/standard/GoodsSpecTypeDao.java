/*
 * Manages spec types, which are listed by category, or for one good and good group in id order,
 * and deleted by good and group or by a set of ids.
 */
package com.teldenor.goods.persistence.dao.standard;

import com.teldenor.goods.persistence.po.standard.GGoodsSpecType;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GoodsSpecTypeDao
        extends JpaRepository<GGoodsSpecType, Long>, JpaSpecificationExecutor<GGoodsSpecType> {

    @Query("select specType from GGoodsSpecType specType where specType.categoryId =:categoryId")
    List<GGoodsSpecType> getListByCategory(@Param("categoryId") Long categoryId);

    /**
     * Bulk delete within one good group that runs in the caller's transaction and returns the rows
     * deleted.
     */
    @Modifying
    @Query("delete from GGoodsSpecType gbsj where gbsj.goodId =:goodId and gbsj.goodGroup =:goodGroup")
    int removeByGoodId(@Param("goodId") Long goodId, @Param("goodGroup") Integer goodGroup);

    @Modifying
    @Query("delete from GGoodsSpecType gbsj where gbsj.id in (:ids)")
    int removeByIds(@Param("ids") Collection<Long> ids);

    /**
     * Scoped by good group as well as by good, while getListByCategory ignores both.
     */
    @Query("select specType from GGoodsSpecType specType where specType.goodId =:goodId and specType.goodGroup=:goodGroup order by specType.id ")
    List<GGoodsSpecType> getSpecTypesByGoodId(@Param("goodId") Long goodId, @Param("goodGroup") Integer goodGroup);
}
