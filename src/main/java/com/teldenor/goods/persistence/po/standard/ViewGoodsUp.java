/*
 * Maps each row of the view_goods_up_new view in the community schema to a read-only Hibernate
 * entity, keyed by good_id. The mapping annotations sit on the getters, so Hibernate uses property
 * access: it fills every field through the public setters when it loads a row and reads values
 * through the getters. Because of @Immutable, Hibernate ignores changes made through those setters
 * and never writes them back. Equality and hashing span all 28 columns, so two loads of the same
 * good are equal only while no column of its view row has changed.
 */
package com.teldenor.goods.persistence.po.standard;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * Read-only row of the view of goods on shelf (status up, not deleted, inside the show window).
 * up is 1 while the sale window is open; the quantities are the good's live stock (the SKU rows
 * summed for a good with SKUs) and are null when it has none.
 */
@Entity
@Immutable
@Table(name = "view_goods_up_new", schema = "community", catalog = "")
public class ViewGoodsUp implements Serializable {
    /**
     * Fixed version for Java serialization; changing it makes instances serialized under the old
     * value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private Long goodId;
    private String title;
    private String shortTitle;
    private String mainRectangleImage;
    private String mainSquareImage;
    private String goodsTag;
    private String goodsCategoryId;
    /**
     * The int and long fields are primitives, so a NULL in their view column cannot be stored and
     * Hibernate raises an error while loading that row; the view has to supply a value for each of
     * them.
     */
    private int type;
    private int goodGroup;
    private Long storeId;
    private Long supplierId;
    private Long relationGoodId;
    private int groupStock;
    /**
     * The money columns are BigDecimal, so equals uses BigDecimal.equals, which counts scale: 2.0
     * and 2.00 make two rows unequal.
     */
    private BigDecimal price;
    private BigDecimal originalPrice;
    private BigDecimal costPrice;
    private BigDecimal groupPrice;
    private int salesCount;
    private int sort;
    private int up;
    /**
     * Sale and show window bounds, kept as the raw long values of their columns; any conversion to
     * a date is left to callers.
     */
    private long goodsSalesBeginTime;
    private long goodsSalesEndTime;
    private long goodsShowBeginTime;
    private long goodsShowEndTime;
    /**
     * The quantities are boxed so that a NULL for a good without stock survives loading; callers
     * must check for null before unboxing, since comparing the value as an int would throw
     * NullPointerException.
     */
    private Long currentQty;
    private Long usableQty;
    private Long totalQty;
    private long updateTime;

    @Id
    @Column(name = "good_id")
    public Long getGoodId() {
        return goodId;
    }

    /**
     * Setters stay public although the entity is read-only, because property access loads every
     * column through them.
     */
    public void setGoodId(Long goodId) {
        this.goodId = goodId;
    }

    @Basic
    @Column(name = "title")
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Basic
    @Column(name = "short_title")
    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    @Basic
    @Column(name = "main_rectangle_image")
    public String getMainRectangleImage() {
        return mainRectangleImage;
    }

    public void setMainRectangleImage(String mainRectangleImage) {
        this.mainRectangleImage = mainRectangleImage;
    }

    @Basic
    @Column(name = "main_square_image")
    public String getMainSquareImage() {
        return mainSquareImage;
    }

    public void setMainSquareImage(String mainSquareImage) {
        this.mainSquareImage = mainSquareImage;
    }

    @Basic
    @Column(name = "goods_tag")
    public String getGoodsTag() {
        return goodsTag;
    }

    public void setGoodsTag(String goodsTag) {
        this.goodsTag = goodsTag;
    }

    @Basic
    @Column(name = "goods_category_id")
    public String getGoodsCategoryId() {
        return goodsCategoryId;
    }

    public void setGoodsCategoryId(String goodsCategoryId) {
        this.goodsCategoryId = goodsCategoryId;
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
    @Column(name = "good_group")
    public int getGoodGroup() {
        return goodGroup;
    }

    public void setGoodGroup(int goodGroup) {
        this.goodGroup = goodGroup;
    }

    @Basic
    @Column(name = "store_id")
    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    @Basic
    @Column(name = "supplier_id")
    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    @Basic
    @Column(name = "relation_good_id")
    public Long getRelationGoodId() {
        return relationGoodId;
    }

    public void setRelationGoodId(Long relationGoodId) {
        this.relationGoodId = relationGoodId;
    }

    @Basic
    @Column(name = "group_stock")
    public int getGroupStock() {
        return groupStock;
    }

    public void setGroupStock(int groupStock) {
        this.groupStock = groupStock;
    }

    @Basic
    @Column(name = "price")
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    @Basic
    @Column(name = "original_price")
    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    @Basic
    @Column(name = "cost_price")
    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    @Basic
    @Column(name = "group_price")
    public BigDecimal getGroupPrice() {
        return groupPrice;
    }

    public void setGroupPrice(BigDecimal groupPrice) {
        this.groupPrice = groupPrice;
    }

    @Basic
    @Column(name = "sales_count")
    public int getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(int salesCount) {
        this.salesCount = salesCount;
    }

    @Basic
    @Column(name = "sort")
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Basic
    @Column(name = "up")
    public int getUp() {
        return up;
    }

    public void setUp(int up) {
        this.up = up;
    }

    @Basic
    @Column(name = "goods_sales_begin_time")
    public long getGoodsSalesBeginTime() {
        return goodsSalesBeginTime;
    }

    public void setGoodsSalesBeginTime(long goodsSalesBeginTime) {
        this.goodsSalesBeginTime = goodsSalesBeginTime;
    }

    @Basic
    @Column(name = "goods_sales_end_time")
    public long getGoodsSalesEndTime() {
        return goodsSalesEndTime;
    }

    public void setGoodsSalesEndTime(long goodsSalesEndTime) {
        this.goodsSalesEndTime = goodsSalesEndTime;
    }

    @Basic
    @Column(name = "goods_show_begin_time")
    public long getGoodsShowBeginTime() {
        return goodsShowBeginTime;
    }

    public void setGoodsShowBeginTime(long goodsShowBeginTime) {
        this.goodsShowBeginTime = goodsShowBeginTime;
    }

    @Basic
    @Column(name = "goods_show_end_time")
    public long getGoodsShowEndTime() {
        return goodsShowEndTime;
    }

    public void setGoodsShowEndTime(long goodsShowEndTime) {
        this.goodsShowEndTime = goodsShowEndTime;
    }

    @Basic
    @Column(name = "current_qty")
    public Long getCurrentQty() {
        return currentQty;
    }

    public void setCurrentQty(Long currentQty) {
        this.currentQty = currentQty;
    }

    @Basic
    @Column(name = "usable_qty")
    public Long getUsableQty() {
        return usableQty;
    }

    public void setUsableQty(Long usableQty) {
        this.usableQty = usableQty;
    }

    @Basic
    @Column(name = "total_qty")
    public Long getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(Long totalQty) {
        this.totalQty = totalQty;
    }

    @Basic
    @Column(name = "update_time")
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Compares every mapped column: primitives with == and objects with Objects.equals, so null
     * matches null. The exact runtime class must match, which rules out subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViewGoodsUp that = (ViewGoodsUp) o;
        // For example, two rows that differ only in updateTime are unequal, so a refreshed view
        // row no longer matches a copy loaded earlier.
        return type == that.type &&
               goodGroup == that.goodGroup &&
               groupStock == that.groupStock &&
               salesCount == that.salesCount &&
               sort == that.sort &&
               up == that.up &&
               goodsSalesBeginTime == that.goodsSalesBeginTime &&
               goodsSalesEndTime == that.goodsSalesEndTime &&
               goodsShowBeginTime == that.goodsShowBeginTime &&
               goodsShowEndTime == that.goodsShowEndTime &&
               updateTime == that.updateTime &&
               Objects.equals(goodId, that.goodId) &&
               Objects.equals(title, that.title) &&
               Objects.equals(shortTitle, that.shortTitle) &&
               Objects.equals(mainRectangleImage, that.mainRectangleImage) &&
               Objects.equals(mainSquareImage, that.mainSquareImage) &&
               Objects.equals(goodsTag, that.goodsTag) &&
               Objects.equals(goodsCategoryId, that.goodsCategoryId) &&
               Objects.equals(storeId, that.storeId) &&
               Objects.equals(supplierId, that.supplierId) &&
               Objects.equals(relationGoodId, that.relationGoodId) &&
               Objects.equals(price, that.price) &&
               Objects.equals(originalPrice, that.originalPrice) &&
               Objects.equals(costPrice, that.costPrice) &&
               Objects.equals(groupPrice, that.groupPrice) &&
               Objects.equals(currentQty, that.currentQty) &&
               Objects.equals(usableQty, that.usableQty) &&
               Objects.equals(totalQty, that.totalQty);
    }

    /**
     * Hashes the same 28 values that equals compares, so equal rows land in the same bucket;
     * calling a setter on an instance already held in a HashSet makes that instance unfindable
     * there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(goodId, title, shortTitle, mainRectangleImage, mainSquareImage, goodsTag,
                goodsCategoryId, type, goodGroup, storeId, supplierId, relationGoodId, groupStock, price,
                originalPrice, costPrice, groupPrice, salesCount, sort, up, goodsSalesBeginTime,
                goodsSalesEndTime, goodsShowBeginTime, goodsShowEndTime, currentQty, usableQty, totalQty,
                updateTime);
    }
}
