/*
 * Exposes rows of the community.view_goods_sku1 database view as a JPA entity. @Immutable tells
 * Hibernate not to write changes back, so edits made through the setters stay in memory. Each
 * s-prefixed column pairs with an unprefixed column of the same name and uses Integer or
 * BigDecimal, so it can hold null. Most other numbers are primitives that must load non-null.
 * Prices are BigDecimal, so exact decimal values survive the round trip, and equals and hashCode
 * compare all thirty fields.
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
 * Read-only row per sellable unit of a live good: id is the SKU id, or the good id for the good
 * itself. Plain columns are good-level values, except totalCommission, buyMaxNumber and groupPrice,
 * which take the SKU's value when there is one; the s-prefixed ones are the SKU's own values and
 * are null on the good's row.
 */
@Entity
@Immutable
@Table(name = "view_goods_sku1", schema = "community", catalog = "")
public class ViewGoodsSku1 implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private long goodId;
    /**
     * Boxed, unlike supplierId, so the view may return NULL here. A NULL in any primitive column
     * of this class would instead make loading the row fail.
     */
    private Long storeId;
    private long supplierId;
    private int goodGroup;
    private int type;
    private int status;
    /**
     * Integer, so it can be null, whereas status beside it is a primitive int.
     */
    private Integer sStatus;
    /**
     * Primitive, so the view has to return a number here for the row to load.
     */
    private int groupStock;
    private long relationGoodId;
    private int needAddress;
    /**
     * BigDecimal keeps the exact decimal from the column, and its equality also compares scale,
     * which matters in equals below.
     */
    private BigDecimal totalCommission;
    /**
     * Both are primitive ints, and the class does not check that the minimum is at most the
     * maximum.
     */
    private int buyMaxNumber;
    private int buyMinNumber;
    private int restrictQty;
    /**
     * Integer, so it can be null, unlike the primitive restrictQty.
     */
    private Integer sRestrictQty;
    private String title;
    private String shortTitle;
    private String skuName;
    private String mainRectangleImage;
    private String mainSquareImage;
    /**
     * Each price and its s-prefixed partner are BigDecimal, so any of them can be null and no
     * rounding happens on load. Arithmetic on them elsewhere has to handle null and choose its own
     * scale.
     */
    private BigDecimal price;
    private BigDecimal sPrice;
    private BigDecimal costPrice;
    private BigDecimal sCostPrice;
    private BigDecimal originalPrice;
    private BigDecimal sOriginalPrice;
    private BigDecimal groupPrice;
    /**
     * Primitive longs, so the view must supply both as numbers, and the class does not compare the
     * begin time with the end time.
     */
    private long goodsSalesBeginTime;
    private long goodsSalesEndTime;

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
    @Column(name = "store_id")
    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    @Basic
    @Column(name = "supplier_id")
    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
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
    @Column(name = "type")
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Basic
    @Column(name = "status")
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The lowercase s after get keeps the JavaBeans property name as sStatus, which matches the
     * field. A getter named getSStatus would yield the property SStatus instead.
     */
    @Basic
    @Column(name = "s_status")
    public Integer getsStatus() {
        return sStatus;
    }

    public void setsStatus(Integer sStatus) {
        this.sStatus = sStatus;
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
    @Column(name = "relation_good_id")
    public long getRelationGoodId() {
        return relationGoodId;
    }

    public void setRelationGoodId(long relationGoodId) {
        this.relationGoodId = relationGoodId;
    }

    @Basic
    @Column(name = "need_address")
    public int getNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(int needAddress) {
        this.needAddress = needAddress;
    }

    /**
     * Read from the view as given; the class neither computes nor rounds commission.
     */
    @Basic
    @Column(name = "total_commission")
    public BigDecimal getTotalCommission() {
        return totalCommission;
    }

    public void setTotalCommission(BigDecimal totalCommission) {
        this.totalCommission = totalCommission;
    }

    @Basic
    @Column(name = "buy_max_number")
    public int getBuyMaxNumber() {
        return buyMaxNumber;
    }

    public void setBuyMaxNumber(int buyMaxNumber) {
        this.buyMaxNumber = buyMaxNumber;
    }

    @Basic
    @Column(name = "buy_min_number")
    public int getBuyMinNumber() {
        return buyMinNumber;
    }

    public void setBuyMinNumber(int buyMinNumber) {
        this.buyMinNumber = buyMinNumber;
    }

    @Basic
    @Column(name = "restrict_qty")
    public int getRestrictQty() {
        return restrictQty;
    }

    public void setRestrictQty(int restrictQty) {
        this.restrictQty = restrictQty;
    }

    /**
     * Named with the same lowercase-s pattern as getsStatus, so the property name stays
     * sRestrictQty.
     */
    @Basic
    @Column(name = "s_restrict_qty")
    public Integer getsRestrictQty() {
        return sRestrictQty;
    }

    public void setsRestrictQty(Integer sRestrictQty) {
        this.sRestrictQty = sRestrictQty;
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
    @Column(name = "sku_name")
    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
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
    @Column(name = "price")
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    @Basic
    @Column(name = "s_price")
    public BigDecimal getsPrice() {
        return sPrice;
    }

    public void setsPrice(BigDecimal sPrice) {
        this.sPrice = sPrice;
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
    @Column(name = "s_cost_price")
    public BigDecimal getsCostPrice() {
        return sCostPrice;
    }

    public void setsCostPrice(BigDecimal sCostPrice) {
        this.sCostPrice = sCostPrice;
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
    @Column(name = "s_original_price")
    public BigDecimal getsOriginalPrice() {
        return sOriginalPrice;
    }

    public void setsOriginalPrice(BigDecimal sOriginalPrice) {
        this.sOriginalPrice = sOriginalPrice;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact-class check, so a subclass instance such as a Hibernate proxy never equals a
        // loaded instance of the same row.
        if (o == null || getClass() != o.getClass()) return false;
        ViewGoodsSku1 that = (ViewGoodsSku1) o;
        // Compares the fourteen primitives with == and the sixteen other fields through
        // Objects.equals. BigDecimal equality counts scale, so a price loaded as 9.90 and one set
        // as 9.9 make two otherwise identical rows unequal.
        return id == that.id &&
               goodId == that.goodId &&
               supplierId == that.supplierId &&
               goodGroup == that.goodGroup &&
               type == that.type &&
               status == that.status &&
               groupStock == that.groupStock &&
               relationGoodId == that.relationGoodId &&
               needAddress == that.needAddress &&
               buyMaxNumber == that.buyMaxNumber &&
               buyMinNumber == that.buyMinNumber &&
               restrictQty == that.restrictQty &&
               goodsSalesBeginTime == that.goodsSalesBeginTime &&
               goodsSalesEndTime == that.goodsSalesEndTime &&
               Objects.equals(storeId, that.storeId) &&
               Objects.equals(sStatus, that.sStatus) &&
               Objects.equals(totalCommission, that.totalCommission) &&
               Objects.equals(sRestrictQty, that.sRestrictQty) &&
               Objects.equals(title, that.title) &&
               Objects.equals(shortTitle, that.shortTitle) &&
               Objects.equals(skuName, that.skuName) &&
               Objects.equals(mainRectangleImage, that.mainRectangleImage) &&
               Objects.equals(mainSquareImage, that.mainSquareImage) &&
               Objects.equals(price, that.price) &&
               Objects.equals(sPrice, that.sPrice) &&
               Objects.equals(costPrice, that.costPrice) &&
               Objects.equals(sCostPrice, that.sCostPrice) &&
               Objects.equals(originalPrice, that.originalPrice) &&
               Objects.equals(sOriginalPrice, that.sOriginalPrice) &&
               Objects.equals(groupPrice, that.groupPrice);
    }

    @Override
    public int hashCode() {
        // Hashes all thirty fields. BigDecimal.hashCode also depends on scale, so 9.90 and 9.9
        // hash differently, which stays consistent with equals.
        return Objects.hash(id, goodId, storeId, supplierId, goodGroup, type, status, sStatus, groupStock,
                relationGoodId, needAddress, totalCommission, buyMaxNumber, buyMinNumber, restrictQty,
                sRestrictQty, title, shortTitle, skuName, mainRectangleImage, mainSquareImage, price, sPrice,
                costPrice, sCostPrice, originalPrice, sOriginalPrice, groupPrice, goodsSalesBeginTime,
                goodsSalesEndTime);
    }
}
