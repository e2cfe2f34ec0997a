/*
 * Stores one row of community.g_goods_stock as a JPA entity. It carries a good and SKU reference,
 * a store, a type code and five stock counters, alongside delete, create and update timestamps.
 * Every column except the two code strings is primitive, so each numeric column must load as a
 * non-null value and an unset field reads as 0. The provider reaches the fields through the
 * annotated getters and setters, and equals and hashCode cover all fifteen fields.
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
 * Stock of one sellable unit. A good without SKUs keeps one row of type 2 whose skuId equals
 * its goodId; each SKU has a row of type 1. deleteTime 0 means live.
 */
@Entity
@Table(name = "g_goods_stock", schema = "community", catalog = "")
public class GGoodsStock implements Serializable {
    /**
     * Fixed so that serialized copies stay compatible across recompiles. Without it, the JVM
     * derives a value from the class shape, and a small change would reject older copies.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String code;
    private long goodId;
    private String goodCode;
    private long skuId;
    private long storeId;
    /**
     * The numeric type code is stored as given; no value is checked or interpreted here.
     */
    private int type;
    /**
     * These five counters are plain ints that this class never checks against each other or
     * against zero, so a negative or inconsistent combination is stored exactly as set.
     */
    private int totalQty;
    private int currentQty;
    private int usableQty;
    private int orderQty;
    private int lockQty;
    /**
     * A long timestamp like createTime; being primitive, it starts at 0 on a new instance.
     */
    private long deleteTime;
    private long createTime;
    private long updateTime;

    @Id
    @Column(name = "id")
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Basic
    @Column(name = "code")
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Basic
    @Column(name = "good_id")
    public long getGoodId() {
        return goodId;
    }

    public void setGoodId(long goodId) {
        this.goodId = goodId;
    }

    @Basic
    @Column(name = "good_code")
    public String getGoodCode() {
        return goodCode;
    }

    public void setGoodCode(String goodCode) {
        this.goodCode = goodCode;
    }

    @Basic
    @Column(name = "sku_id")
    public long getSkuId() {
        return skuId;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    @Basic
    @Column(name = "store_id")
    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    @Basic
    @Column(name = "type")
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Basic
    @Column(name = "total_qty")
    public int getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(int totalQty) {
        this.totalQty = totalQty;
    }

    @Basic
    @Column(name = "current_qty")
    public int getCurrentQty() {
        return currentQty;
    }

    public void setCurrentQty(int currentQty) {
        this.currentQty = currentQty;
    }

    @Basic
    @Column(name = "usable_qty")
    public int getUsableQty() {
        return usableQty;
    }

    public void setUsableQty(int usableQty) {
        this.usableQty = usableQty;
    }

    @Basic
    @Column(name = "order_qty")
    public int getOrderQty() {
        return orderQty;
    }

    public void setOrderQty(int orderQty) {
        this.orderQty = orderQty;
    }

    @Basic
    @Column(name = "lock_qty")
    public int getLockQty() {
        return lockQty;
    }

    public void setLockQty(int lockQty) {
        this.lockQty = lockQty;
    }

    @Basic
    @Column(name = "delete_time")
    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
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
    @Column(name = "update_time")
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GGoodsStock that = (GGoodsStock) o;
        // Includes every counter, so two snapshots of one stock row differ once any quantity
        // moves. For example, usableQty 5 in one and 4 in the other makes them unequal despite the
        // same id.
        return id == that.id &&
               goodId == that.goodId &&
               skuId == that.skuId &&
               storeId == that.storeId &&
               type == that.type &&
               totalQty == that.totalQty &&
               currentQty == that.currentQty &&
               usableQty == that.usableQty &&
               orderQty == that.orderQty &&
               lockQty == that.lockQty &&
               deleteTime == that.deleteTime &&
               createTime == that.createTime &&
               updateTime == that.updateTime &&
               Objects.equals(code, that.code) &&
               Objects.equals(goodCode, that.goodCode);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, so updating a counter on an object held in a
        // hash-based collection changes its hash and strands it there.
        return Objects.hash(id, code, goodId, goodCode, skuId, storeId, type, totalQty, currentQty, usableQty,
                orderQty, lockQty, deleteTime, createTime, updateTime);
    }
}
