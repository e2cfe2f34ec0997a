/*
 * Maps one row of community.g_goods_coupon_record, holding a coupon string next to the ids of the
 * good, SKU and order it relates to. Property access is used because @Id sits on getId. equals and
 * hashCode use all six columns.
 */
package com.teldenor.goods.persistence.po.standard;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Records which redemption code was handed out for an order.
 */
@Entity
@Table(name = "g_goods_coupon_record", schema = "community", catalog = "")
public class GGoodsCouponRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String coupon;
    /**
     * goodId and skuId are boxed and can be null, unlike the primitive ids in GGoods and
     * GGoodsSku. orderId is a String, not a number.
     */
    private Long goodId;
    private Long skuId;
    private String orderId;
    private long createTime;

    @Id
    @Column(name = "id")
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
    @Column(name = "order_id")
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Basic
    @Column(name = "create_time")
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GGoodsCouponRecord that = (GGoodsCouponRecord) o;
        // All six columns must match. Nulls in the boxed ids or strings compare equal to nulls on
        // the other side.
        return id == that.id &&
               createTime == that.createTime &&
               Objects.equals(coupon, that.coupon) &&
               Objects.equals(goodId, that.goodId) &&
               Objects.equals(skuId, that.skuId) &&
               Objects.equals(orderId, that.orderId);
    }

    /**
     * Uses the same six fields as equals, so equal records hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, coupon, goodId, skuId, orderId, createTime);
    }
}
