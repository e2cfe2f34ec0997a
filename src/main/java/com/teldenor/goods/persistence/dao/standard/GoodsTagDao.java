package com.teldenor.goods.persistence.dao.standard;

import com.teldenor.goods.persistence.po.standard.GGoodsTag;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * 商品分类标签dao,-查询商品分类
 */
@Repository
public interface GoodsTagDao extends JpaRepository<GGoodsTag, Long>, JpaSpecificationExecutor<GGoodsTag> {
}
