/*
 * Reads ViewGoodsSku1 rows by a list of ids: either all of them, or only those with status 1 or 2
 * whose sales window strictly contains a given time.
 */
package com.teldenor.goods.persistence.dao.standard;

import com.teldenor.goods.persistence.po.standard.ViewGoodsSku1;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GoodsSkuList1Dao
        extends JpaRepository<ViewGoodsSku1, Long>, JpaSpecificationExecutor<ViewGoodsSku1> {
    @Query("select vgs from ViewGoodsSku1 vgs where vgs.id in (:skuIds)")
    List<ViewGoodsSku1> getList(@Param("skuIds") List<Long> skuIds);

    /**
     * With begin 100 and end 200, a time of 100 or 200 excludes the row and 150 keeps it.
     */
    @Query("select vgs from ViewGoodsSku1 vgs where vgs.goodsSalesBeginTime<:time and vgs.goodsSalesEndTime>:time and vgs.id in (:skuIds) and vgs.status in (1,2)")
    List<ViewGoodsSku1> getListByStatus(@Param("time") Long time,@Param("skuIds") List<Long> skuIds);
}
