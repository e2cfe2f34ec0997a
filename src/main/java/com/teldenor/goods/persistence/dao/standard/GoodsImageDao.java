/*
 * Reads and deletes the image resources of a good, which are grouped by a numeric type. Lists come
 * either per type in descending sort order or all at once.
 */
package com.teldenor.goods.persistence.dao.standard;

import com.teldenor.goods.persistence.po.standard.GGoodsImage;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GoodsImageDao
        extends JpaRepository<GGoodsImage, Long>, JpaSpecificationExecutor<GGoodsImage> {
    @Query("select image from GGoodsImage image where image.goodId=:goodId and  image.type=:type order by image.sort desc")
    List<GGoodsImage> getListByType(@Param("type") Integer type, @Param("goodId") Long goodId);

    @Query("select image from GGoodsImage image where image.goodId=:goodId")
    List<GGoodsImage> getResourcesByGoodId(@Param("goodId") Long goodId);

    /**
     * Deletes only one type of a good's resources, while removeAllGoodResources clears every type;
     * both are bulk deletes run in the caller's transaction that return the rows removed.
     */
    @Modifying
    @Query("delete from GGoodsImage g where g.goodId =:goodId and g.type =:resourceType")
    int removeGoodResources(@Param("goodId") Long goodId, @Param("resourceType") Integer resourceType);

    @Modifying
    @Query("delete from GGoodsImage g where g.goodId =:goodId")
    int removeAllGoodResources(@Param("goodId") Long goodId);
}
