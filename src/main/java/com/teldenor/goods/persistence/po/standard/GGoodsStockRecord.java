/*
 * Holds one row of community.g_goods_stock_record as a mutable JPA entity. It records which good,
 * SKU, stock and store a change touched. For each of four quantities (current, usable, order and
 * lock) it stores the value before, the value after and the change, and it also holds a business
 * number, an order id string and a creation time. Like the commission entity, it is mapped through
 * its getters and has no logic beyond plain accessors and a value equality over all twenty fields.
 */
package com.teldenor.goods.persistence.po.standard;

import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "g_goods_stock_record", schema = "community", catalog = "")
public class GGoodsStockRecord {
    /**
     * Identifiers are primitive longs, so an unset id, good, SKU, stock or store reads 0 rather
     * than null.
     */
    private long id;
    private long goodId;
    private long skuId;
    private long stockId;
    private long storeId;
    /**
     * Each quantity is stored as three independent ints. No code here derives the change from
     * before and after or checks that the three agree, so a record holds exactly what the caller
     * set. Every value is limited to the int range, from -2,147,483,648 to 2,147,483,647.
     */
    private int currentQtyBefore;
    private int currentQtyAfter;
    private int currentQtyChange;
    private int usableQtyBefore;
    private int usableQtyAfter;
    private int usableQtyChange;
    private int orderQtyBefore;
    private int orderQtyAfter;
    private int orderQtyChange;
    private int lockQtyBefore;
    private int lockQtyAfter;
    private int lockQtyChange;
    /**
     * Kept as an int code, so a NULL in business_no cannot be loaded into it.
     */
    private int businessNo;
    /**
     * The only reference-typed field, and so the only one that can hold null; equals and hashCode
     * below handle null here.
     */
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
    @Column(name = "good_id")
    public long getGoodId() {
        return goodId;
    }

    public void setGoodId(long goodId) {
        this.goodId = goodId;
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
    @Column(name = "stock_id")
    public long getStockId() {
        return stockId;
    }

    public void setStockId(long stockId) {
        this.stockId = stockId;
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
    @Column(name = "current_qty_before")
    public int getCurrentQtyBefore() {
        return currentQtyBefore;
    }

    public void setCurrentQtyBefore(int currentQtyBefore) {
        this.currentQtyBefore = currentQtyBefore;
    }

    @Basic
    @Column(name = "current_qty_after")
    public int getCurrentQtyAfter() {
        return currentQtyAfter;
    }

    public void setCurrentQtyAfter(int currentQtyAfter) {
        this.currentQtyAfter = currentQtyAfter;
    }

    @Basic
    @Column(name = "current_qty_change")
    public int getCurrentQtyChange() {
        return currentQtyChange;
    }

    public void setCurrentQtyChange(int currentQtyChange) {
        this.currentQtyChange = currentQtyChange;
    }

    @Basic
    @Column(name = "usable_qty_before")
    public int getUsableQtyBefore() {
        return usableQtyBefore;
    }

    public void setUsableQtyBefore(int usableQtyBefore) {
        this.usableQtyBefore = usableQtyBefore;
    }

    @Basic
    @Column(name = "usable_qty_after")
    public int getUsableQtyAfter() {
        return usableQtyAfter;
    }

    public void setUsableQtyAfter(int usableQtyAfter) {
        this.usableQtyAfter = usableQtyAfter;
    }

    @Basic
    @Column(name = "usable_qty_change")
    public int getUsableQtyChange() {
        return usableQtyChange;
    }

    public void setUsableQtyChange(int usableQtyChange) {
        this.usableQtyChange = usableQtyChange;
    }

    @Basic
    @Column(name = "order_qty_before")
    public int getOrderQtyBefore() {
        return orderQtyBefore;
    }

    public void setOrderQtyBefore(int orderQtyBefore) {
        this.orderQtyBefore = orderQtyBefore;
    }

    @Basic
    @Column(name = "order_qty_after")
    public int getOrderQtyAfter() {
        return orderQtyAfter;
    }

    public void setOrderQtyAfter(int orderQtyAfter) {
        this.orderQtyAfter = orderQtyAfter;
    }

    @Basic
    @Column(name = "order_qty_change")
    public int getOrderQtyChange() {
        return orderQtyChange;
    }

    public void setOrderQtyChange(int orderQtyChange) {
        this.orderQtyChange = orderQtyChange;
    }

    @Basic
    @Column(name = "lock_qty_before")
    public int getLockQtyBefore() {
        return lockQtyBefore;
    }

    public void setLockQtyBefore(int lockQtyBefore) {
        this.lockQtyBefore = lockQtyBefore;
    }

    @Basic
    @Column(name = "lock_qty_after")
    public int getLockQtyAfter() {
        return lockQtyAfter;
    }

    public void setLockQtyAfter(int lockQtyAfter) {
        this.lockQtyAfter = lockQtyAfter;
    }

    @Basic
    @Column(name = "lock_qty_change")
    public int getLockQtyChange() {
        return lockQtyChange;
    }

    public void setLockQtyChange(int lockQtyChange) {
        this.lockQtyChange = lockQtyChange;
    }

    @Basic
    @Column(name = "business_no")
    public int getBusinessNo() {
        return businessNo;
    }

    public void setBusinessNo(int businessNo) {
        this.businessNo = businessNo;
    }

    @Basic
    @Column(name = "order_id")
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * A plain long stamp with no default other than 0; this class never sets it itself.
     */
    @Basic
    @Column(name = "create_time")
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Every field must match, id and createTime included, so two records that describe the same
     * quantities under different ids are unequal. The getClass check means an instance of any
     * subclass never equals an instance of this class. orderId is compared with Objects.equals, so
     * two null order ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GGoodsStockRecord that = (GGoodsStockRecord) o;
        return id == that.id &&
               goodId == that.goodId &&
               skuId == that.skuId &&
               stockId == that.stockId &&
               storeId == that.storeId &&
               currentQtyBefore == that.currentQtyBefore &&
               currentQtyAfter == that.currentQtyAfter &&
               currentQtyChange == that.currentQtyChange &&
               usableQtyBefore == that.usableQtyBefore &&
               usableQtyAfter == that.usableQtyAfter &&
               usableQtyChange == that.usableQtyChange &&
               orderQtyBefore == that.orderQtyBefore &&
               orderQtyAfter == that.orderQtyAfter &&
               orderQtyChange == that.orderQtyChange &&
               lockQtyBefore == that.lockQtyBefore &&
               lockQtyAfter == that.lockQtyAfter &&
               lockQtyChange == that.lockQtyChange &&
               businessNo == that.businessNo &&
               createTime == that.createTime &&
               Objects.equals(orderId, that.orderId);
    }

    /**
     * Objects.hash boxes the twenty values into an array and applies Arrays.hashCode, counting a
     * null orderId as 0. Listing the fields in a different order from equals is harmless, because
     * equal records agree on all of them. Every setter changes the result, so an instance held as
     * a key in a hash-based collection cannot be found again after it is modified.
     */
    @Override
    public int hashCode() {

        return Objects.hash(id, goodId, skuId, stockId, storeId, currentQtyBefore, currentQtyAfter, currentQtyChange, usableQtyBefore, usableQtyAfter, usableQtyChange, orderQtyBefore, orderQtyAfter, orderQtyChange, lockQtyBefore, lockQtyAfter, lockQtyChange, businessNo, orderId, createTime);
    }
}
