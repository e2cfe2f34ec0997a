/*
 * Maps rows of g_goods_subject_coupons in the community schema to a mutable JPA entity that holds
 * one redemption code with the good and SKU it belongs to. Hibernate reads and writes every column
 * through the annotated getters and the public setters. Equality and hashing cover all eight
 * columns.
 */
package com.teldenor.goods.persistence.po.subject;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A redemption code imported for a subject good or SKU; used 1 once handed out.
 */
@Entity
@Table(name = "g_goods_subject_coupons", schema = "community", catalog = "")
public class GGoodsSubjectCoupons implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The primary key is a primitive long, so a new instance starts at 0; the mapping declares no
     * generator, so the id must be set before the entity is persisted.
     */
    private long id;
    private Long goodId;
    private Long skuId;
    private String coupon;
    /**
     * used is a boxed Integer, so a NULL column loads as null; a check for 1 should use equals, or
     * check for null before unboxing.
     */
    private Integer used;
    /**
     * isDeleted, createTime and useTime are primitives, so their columns must not be NULL when a
     * row loads; on a new instance each starts at 0.
     */
    private int isDeleted;
    private long createTime;
    private long useTime;

    @Id
    @Column(name = "id")
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Basic
    @Column(name = "good_id")
    public Long getGoodId() {
        return goodId;
    }

    public void setGoodId(Long goodId) {
        this.goodId = goodId;
    }

    @Basic
    @Column(name = "sku_id")
    public Long getSkuId() {
        return skuId;
    }

    public void setSkuId(Long skuId) {
        this.skuId = skuId;
    }

    @Basic
    @Column(name = "coupon")
    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    @Basic
    @Column(name = "used")
    public Integer getUsed() {
        return used;
    }

    public void setUsed(Integer used) {
        this.used = used;
    }

    @Basic
    @Column(name = "is_deleted")
    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Basic
    @Column(name = "create_time")
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Basic
    @Column(name = "use_time")
    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GGoodsSubjectCoupons that = (GGoodsSubjectCoupons) o;
        // Compares every column, not just id, so the same row loaded before and after being marked
        // used gives two unequal instances.
        return id == that.id &&
               isDeleted == that.isDeleted &&
               createTime == that.createTime &&
               useTime == that.useTime &&
               Objects.equals(goodId, that.goodId) &&
               Objects.equals(skuId, that.skuId) &&
               Objects.equals(coupon, that.coupon) &&
               Objects.equals(used, that.used);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight values equals compares, keeping equal instances in one bucket.
        return Objects.hash(id, goodId, skuId, coupon, used, isDeleted, createTime, useTime);
    }
}
