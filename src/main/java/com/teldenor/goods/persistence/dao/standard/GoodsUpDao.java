/*
 * Read-only native queries over the view_goods_up_new database view, mapped to ViewGoodsUp. They
 * list a store's goods for a tag and pick recent goods as recommendations.
 */
package com.teldenor.goods.persistence.dao.standard;

import com.teldenor.goods.persistence.po.standard.ViewGoodsUp;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * No modifying methods. Every query here reads the view directly with native SQL.
 */
@Repository
public interface GoodsUpDao extends JpaRepository<ViewGoodsUp,Long>, JpaSpecificationExecutor<ViewGoodsUp> {

    /**
     * MySQL find_in_set matches the tag as one whole entry of the comma-separated goods_tag
     * column. For example, "3" matches "1,3,5" but not "13". Results are sorted by sort, then
     * usable_qty, both highest first.
     */
    @Query(value = "select * from view_goods_up_new where `good_group`=:group and `store_id`=:storeId and find_in_set(:tag,goods_tag) order by sort desc,usable_qty desc",nativeQuery = true)
    List<ViewGoodsUp> getListByTag(@Param("tag") String goodTag,@Param("group")Integer good_group,@Param("storeId")Long storeId);

    /**
     * Returns at most 3 other goods from the same supplier and group, newest update_time first,
     * and leaves out the given good.
     */
    @Query(value = "select vu.* from view_goods_up_new  vu where vu.supplier_id =:supplierId and vu.good_id <>:goodId and vu.good_group =:goodGroup order by vu.update_time desc limit 3 ", nativeQuery = true)
    List<ViewGoodsUp> getRecommends(@Param("goodId") Long goodId, @Param("supplierId") Long supplierId, @Param("goodGroup") Integer goodGroup);

    /**
     * Returns the 10 most recently updated goods in the group, across all stores and suppliers.
     */
    @Query(value = "select vu.* from view_goods_up_new  vu where vu.good_group =:goodGroup order by vu.update_time desc limit 10 ", nativeQuery = true)
    List<ViewGoodsUp> getRecommendsByGroup(@Param("goodGroup") Integer goodGroup);
}
