/*
 * Spring Data repository for GGoodsSpecValue rows, which are looked up by category or by the
 * goodId and goodGroup pair. Rows can be checked for a duplicate value, listed, and bulk-deleted
 * by that pair or by primary key.
 */
package com.teldenor.goods.persistence.dao.standard;

import com.teldenor.goods.persistence.po.standard.GGoodsSpecValue;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * -查询规格值类型，删除规格值，根据商品id获取规格值
 */
@Repository
public interface GoodsSpecValueDao extends JpaRepository<GGoodsSpecValue, Long>, JpaSpecificationExecutor<GGoodsSpecValue> {
    /**
     * The method parameter is named category, but it binds to the categoryId query parameter and
     * is compared with the categoryId field.
     */
    @Query("select specValue from GGoodsSpecValue specValue where specValue.categoryId =:categoryId")
    List<GGoodsSpecValue> getListByCategory(@Param("categoryId") Long category);

    /**
     * The extra goodId > 0 condition means a goodId of 0 or a negative id always counts 0. For
     * example, goodId 0, specTypeId 7 and value "red" return 0 even when such a row exists.
     */
    @Query("select count(specValue.id) from GGoodsSpecValue specValue where specValue.goodId =:goodId and specValue.goodId > 0 and specValue.specTypeId =:specTypeId and specValue.value =:val")
    int checkExtensibleCount(@Param("goodId") Long goodId, @Param("specTypeId") Long specTypeId,@Param("val") String value);

    /**
     * Both keys must match, so rows with the same goodId in another goodGroup are not returned.
     */
    @Query("select specValue from GGoodsSpecValue specValue where specValue.goodId =:goodId and specValue.goodGroup =:goodGroup")
    List<GGoodsSpecValue> getListByGoodId(@Param("goodId") Long goodId, @Param("goodGroup") Integer goodGroup);

    /**
     * Bulk JPQL delete runs directly in the database, so it needs an active transaction. Entities
     * already loaded in the same persistence context stay there. The return value is the number of
     * rows deleted.
     */
    @Modifying
    @Query("delete from GGoodsSpecValue gbsj where gbsj.goodId =:goodId and gbsj.goodGroup =:goodGroup")
    int removeByGoodId(@Param("goodId") Long goodId, @Param("goodGroup") Integer goodGroup);

    /**
     * Deletes by primary key in one statement and returns how many rows were removed. Ids with no
     * matching row are ignored.
     */
    @Modifying
    @Query("delete from GGoodsSpecValue gbsj where gbsj.id in(:ids)")
    int removeByIds(@Param("ids") Collection<Long> ids);
}
