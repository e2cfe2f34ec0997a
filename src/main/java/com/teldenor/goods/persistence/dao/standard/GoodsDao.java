/*
 * Stores goods and their soft deletion: a good is live while isDeleteTime is 0, and removeGood
 * marks it by writing a time there. Most reads and updates add isDeleteTime = 0, so removed goods
 * drop out of lookups, counts and sort or status changes, while the counter updates, openSku and
 * getChildIncludeDel skip that filter. Goods form a parent and child tree through relationGoodId,
 * which the child queries search by parent id and optionally by store. The update and delete
 * methods are bulk queries run in the caller's transaction that return the number of rows touched.
 */
package com.teldenor.goods.persistence.dao.standard;

import com.teldenor.goods.persistence.po.standard.GGoods;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GoodsDao extends JpaRepository<GGoods, Long>, JpaSpecificationExecutor<GGoods> {
    /**
     * Returns null when the good is missing or already removed.
     */
    @Query("select g from GGoods g where g.goodId =:goodId and g.isDeleteTime = 0")
    GGoods getById(@Param("goodId") Long goodId);

    @Modifying
    @Query("update GGoods g set g.sort =:sort,g.updateTime =:updateTime where g.goodId =:goodId and g.isDeleteTime = 0")
    int updateSort(@Param("goodId") Long goodId, @Param("sort") Integer sort, @Param("updateTime") Long updateTime);

    /**
     * Overwrites salesCount with the given value, whereas updateSalesCount adds to it.
     */
    @Modifying
    @Query("update GGoods g set g.salesCount =:showSaleCount,g.updateTime =:updateTime where g.goodId =:goodId and g.isDeleteTime = 0")
    int updateShowSaleCount(@Param("goodId") Long goodId, @Param("showSaleCount") Integer showSaleCount,
                            @Param("updateTime") Long updateTime);

    @Modifying
    @Query("update GGoods g set g.status =:status where g.goodId in:goodIds and g.isDeleteTime = 0")
    int batchUpdateGoodStatus(@Param("goodIds") List<Long> goodIds, @Param("status") Integer status);

    @Modifying
    @Query("update GGoods g set g.goodsDetailOss = :ossUrl where g.goodId = :goodId and g.isDeleteTime = 0")
    int updateDetailOss(@Param("goodId") Long goodId, @Param("ossUrl") String ossUrl);

    @Query("select count(g.goodId) from GGoods g where g.goodId =:goodId and g.isDeleteTime = 0 ")
    int checkGood(@Param("goodId") Long goodId);

    @Query("select count(g.goodId) from GGoods g where g.supplierId =:supplierId and g.status = 1 and g.isDeleteTime = 0")
    int countGoodsBySupplier(@Param("supplierId") Long supplierId);

    @Query("select distinct g.supplierId from GGoods g where g.goodId in:goodIds and g.isDeleteTime = 0")
    List<Long> getSupplierIdsByGoodIds(@Param("goodIds") List<Long> goods);

    @Query("select g from GGoods g where g.goodId in:goodIds and g.isDeleteTime = 0  ")
    List<GGoods> getGoodsByIds(@Param("goodIds") List<Long> goodIds);

    /**
     * The addition happens in one UPDATE statement in the database, so a negative num lowers the
     * count; there is no deletion filter, so removed goods are changed too.
     */
    @Modifying
    @Query("update GGoods g set g.salesCount = g.salesCount + :num where g.goodId = :goodId")
    int updateSalesCount(@Param("goodId") Long goodId, @Param("num") Integer num);

    @Modifying
    @Query("update GGoods g set g.accessCount = g.accessCount + 1 where g.goodId = :goodId")
    int updateAccessCount(@Param("goodId") Long goodId);

    @Query("select g.goodsDetailOss from GGoods g where g.goodId =:goodId and g.isDeleteTime = 0")
    String getDetailOssUrl(@Param("goodId") Long goodId);

    /**
     * Acts as an existence check: it returns sourceName itself when a live good uses it as its
     * detail location, otherwise null.
     */
    @Query("select g.goodsDetailOss from GGoods g where g.goodsDetailOss = :sourceName and g.isDeleteTime = 0")
    String getDetailOssUrlByName(@Param("sourceName") String sourceName);

    /**
     * Both bounds are strict: with begin 100 and end 200, a currentDate of 100 or 200 excludes the
     * good and 150 includes it.
     */
    @Query("select g from GGoods g where g.supplierId = :supplierId and g.goodsSalesBeginTime < :currentDate and g.goodsSalesEndTime > :currentDate and g.isDeleteTime = 0  ")
    Page<GGoods> getGoodsBySupplierId(@Param("supplierId") Long supplierId, @Param("currentDate") Long currentDate, Pageable pageable);

    /**
     * clearAutomatically clears the persistence context after the update, so a later read reloads
     * the row instead of returning a cached entity with the old marker; a deleteTime of 0 leaves
     * the good live.
     */
    @Modifying(clearAutomatically = true)
    @Query("update GGoods g set g.isDeleteTime =:deleteTime where g.goodId =:goodId")
    int removeGood(@Param("goodId") Long goodId, @Param("deleteTime") Long deleteTime);

    @Query("select g from GGoods g where g.relationGoodId =:goodId and g.isDeleteTime = 0 ")
    List<GGoods> getStoreByRelatedGood(@Param("goodId") Long goodId);

    @Query("select count(g.goodId) from GGoods g where g.relationGoodId =:goodId and g.storeId=:storeId and g.isDeleteTime = 0")
    int checkRelatedGood(@Param("goodId") Long goodId, @Param("storeId") Long storeId);

    @Query("select g from GGoods g where g.relationGoodId =:goodId and g.storeId =:storeId and g.isDeleteTime = 0")
    List<GGoods> getChildGoods(@Param("goodId") Long goodId, @Param("storeId") Long storeId);

    @Query("select g from GGoods g where g.relationGoodId =:goodId and g.isDeleteTime = 0")
    List<GGoods> getChildrenByParentId(@Param("goodId") Long goodId);

    /**
     * No deletion filter: removed children in the store are returned as well.
     */
    @Query("select g from GGoods g where g.relationGoodId =:goodId and g.storeId = :storeId")
    List<GGoods> getChildIncludeDel(@Param("goodId") Long goodId, @Param("storeId") Long storeId);

    /**
     * Native query that returns the live child with the latest sales end time, or null when the
     * parent has no live children.
     */
    @Query(value = "select g.* from g_goods g where g.relation_good_id =:goodId and g.is_delete_time = 0 order by g.goods_sales_end_time desc limit 1",nativeQuery = true)
    GGoods getMaxChildSaleEndTime(@Param("goodId") Long goodId);

    /**
     * Counterpart of getMaxChildSaleEndTime that picks the live child with the earliest sales
     * begin time.
     */
    @Query(value = "select g.* from g_goods g where g.relation_good_id =:goodId and g.is_delete_time = 0 order by g.goods_sales_begin_time asc limit 1",nativeQuery = true)
    GGoods getMinChildSaleStartTime(@Param("goodId") Long goodId);

    @Modifying
    @Query("update GGoods g set g.isSkued = 1 where g.goodId=:goodId")
    int openSku(@Param("goodId") Long goodId);
}
