/*
 * Holds the links between a good and its spec values, read per good (optionally per good group)
 * and deleted by good and group or by a set of ids. Rows are ordered by goodSpecId, so a good's
 * values come grouped by spec.
 */
package com.teldenor.goods.persistence.dao.standard;

import com.teldenor.goods.persistence.po.standard.GGoodsSpecJoin;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface GoodsSpecJoinDao extends JpaRepository<GGoodsSpecJoin, Long>, JpaSpecificationExecutor<GGoodsSpecJoin> {
    @Query("select gbsj from GGoodsSpecJoin gbsj where gbsj.goodId =:goodId order by gbsj.goodSpecId")
    List<GGoodsSpecJoin> getListByGoodId(@Param("goodId") Long goodId);

    @Query("select gbsj from GGoodsSpecJoin gbsj where gbsj.goodId =:goodId and gbsj.goodGroup =:goodGroup order by gbsj.goodSpecId")
    List<GGoodsSpecJoin> getListByGood(@Param("goodId") Long goodId, @Param("goodGroup") Integer goodGroup);

    /**
     * Compares the stored value text rather than its id; the goodId > 0 clause makes a goodId of 0
     * or below always count 0.
     */
    @Query("select count(gbsj.id) from GGoodsSpecJoin gbsj where gbsj.goodId =:goodId and gbsj.goodId > 0 and gbsj.goodSpecId=:specId and gbsj.goodSpecValue =:val")
    int checkCount(@Param("goodId") Long id, @Param("specId") Long specId, @Param("val") String val);

    /**
     * Native MySQL GROUP_CONCAT returns the matching ids as one comma-separated string, or null
     * when no row matches; unlike the JPQL methods, it does not filter by good group.
     */
    @Query(value = "select GROUP_CONCAT(g.id) from g_goods_spec_join g where good_id = :goodId and good_spec_id = :specId and good_spec_value =:specVal",nativeQuery = true)
    String getIdStr(@Param("goodId") Long goodId, @Param("specId") Long specId, @Param("specVal") String specVal);

    @Modifying
    @Query("delete from GGoodsSpecJoin gbsj where gbsj.goodId =:goodId and gbsj.goodGroup =:goodGroup")
    int removeByGoodId(@Param("goodId") Long goodId, @Param("goodGroup") Integer goodGroup);

    @Modifying
    @Query("delete from GGoodsSpecJoin gbsj where gbsj.id in(:ids)")
    int removeByIds(@Param("ids") Collection<Long> ids);

    /**
     * Matches by spec value id within one good group; Spring Data returns null when no row matches
     * and throws when several do.
     */
    @Query("select gbsj from GGoodsSpecJoin gbsj where gbsj.goodId =:goodId and gbsj.goodGroup=:goodGroup and gbsj.goodSpecId=:specId and gbsj.goodSpecValueId =:specValId")
    GGoodsSpecJoin get(@Param("goodId") Long goodId, @Param("goodGroup") Integer goodGroup,
                       @Param("specId") Long specId, @Param("specValId") Long specValId);
}
