/*
 * Queries and soft-deletes the SKUs of a good: a SKU is live while isDeleteTime is 0, and both
 * removal methods set it to 1 along with the update time and user. The counting methods split live
 * SKUs by status, with status 1 counted as up and any other status as down.
 */
package com.teldenor.goods.persistence.dao.standard;

import com.teldenor.goods.persistence.po.standard.GGoodsSku;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GoodsSkuDao extends JpaRepository<GGoodsSku, Long>, JpaSpecificationExecutor<GGoodsSku> {
    /**
     * Unlike getSkuByGoodId, this keeps only statuses 1 and 2.
     */
    @Query("select sku from GGoodsSku sku where sku.goodId =:goodId and sku.status in (1,2) and sku.isDeleteTime=0")
    List<GGoodsSku> getListByGoodId(@Param("goodId") Long goodId);

    @Query("select sku from GGoodsSku sku where sku.skuId in :skuIds and sku.isDeleteTime = 0")
    List<GGoodsSku> getSkuByIds(@Param("skuIds") List<Long> skuIds);

    @Query("select sku from GGoodsSku sku where sku.goodId =:goodId and sku.isDeleteTime=0")
    List<GGoodsSku> getSkuByGoodId(@Param("goodId") Long goodId);

    @Query("select sku from GGoodsSku sku where sku.goodId =:goodId and sku.skuId=:skuId and sku.isDeleteTime=0")
    GGoodsSku getSku(@Param("goodId") Long goodId, @Param("skuId") Long skuId);

    @Query("select count(sku.skuId) from GGoodsSku sku where sku.goodId =:goodId and sku.status = 1 and sku.isDeleteTime = 0")
    int getUpCount(@Param("goodId") Long goodId);

    /**
     * The not-in list holds just skuId, so for a good with three up SKUs including skuId the
     * result is 2.
     */
    @Query("select count(sku.skuId) from GGoodsSku sku where sku.goodId =:goodId and sku.skuId not in (:skuId) and sku.status = 1 and sku.isDeleteTime = 0")
    int getUpCountExcluedSku(@Param("goodId") Long goodId,@Param("skuId") Long skuId);

    /**
     * Counts status 2 and every other status except 1, so up plus down equals all live SKUs of the
     * good whose status is set.
     */
    @Query("select count(sku.skuId) from GGoodsSku sku where sku.goodId =:goodId and sku.status <>1 and sku.isDeleteTime = 0")
    int getDownCount(@Param("goodId") Long goodId);

    @Modifying
    @Query("update GGoodsSku sku set sku.isDeleteTime = 1,sku.updateTime=:updateTime,sku.updateUser=:updateUser where sku.goodId =:goodId and sku.goodGroup=:goodGroup  ")
    int removeSku(@Param("goodId") Long goodId, @Param("goodGroup") Integer goodGroup, @Param("updateTime") Long updateTime,@Param("updateUser")String updateUser);

    /**
     * Keeps the SKUs listed in excludedSkus and marks every other SKU of the good as removed, in
     * any good group and including those already removed.
     */
    @Modifying
    @Query("update GGoodsSku sku set sku.isDeleteTime = 1,sku.updateTime=:updateTime,sku.updateUser=:updateUser where sku.goodId =:goodId and sku.skuId not in(:excludedSkus)")
    int removeOtherSku(@Param("goodId") Long goodId,@Param("excludedSkus") Collection<Long> excludedSkus,@Param("updateTime") Long updateTime,@Param("updateUser")String updateUser);
}
