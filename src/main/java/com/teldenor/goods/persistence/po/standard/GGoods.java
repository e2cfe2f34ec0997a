/*
 * Maps one row of the community.g_goods table to a mutable bean that a JPA provider fills and
 * reads. Because @Id sits on getGoodId, the provider uses property access, so every column is
 * bound through an annotated getter and written back through its paired setter. No method checks
 * or converts a value; each setter stores its argument exactly as given. equals and hashCode both
 * use all 41 columns, so two instances match only when every column matches.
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

/**
 * A good (SPU) row. storeId 0 marks a group good; a store copy points at it through
 * relationGoodId. Sale and show times are yyyyMMddHHmmss numbers; isDeleteTime 0 means live.
 */
@Entity
@Table(name = "g_goods", schema = "community", catalog = "")
public class GGoods implements Serializable {
    /**
     * Declared explicitly so Java serialization does not derive a version number from the class's
     * shape. Adding or removing a field therefore leaves the version at 1, and streams written
     * before the change still deserialize, with any missing fields left at their defaults.
     */
    private static final long serialVersionUID = 1L;

    private long goodId;
    private String goodCode;
    /**
     * goodGroup is the only boxed integer among this class's counters and codes, so unlike type or
     * status it can be null, for example when the column is NULL. Unboxing a null value throws
     * NullPointerException, so callers must check it before using it as an int.
     */
    private Integer goodGroup;
    private int type;
    private int status;
    /**
     * As a primitive, storeId is 0 on a freshly built good until it is set, and the class comment
     * gives 0 a meaning of its own. A store copy therefore needs storeId set explicitly.
     */
    private long storeId;
    private long supplierId;
    /**
     * relationGoodId also defaults to 0 on a new instance, so a copy that never gets this set
     * points at no good id.
     */
    private long relationGoodId;
    private int groupStock;
    private String title;
    private String shortTitle;
    private String mainRectangleImage;
    private String mainSquareImage;
    /**
     * Category ids are held as Strings here, while GGoodsCategory's key is a Long. Matching the
     * two needs a conversion: the String "12" never equals the Long 12L.
     */
    private String goodsCategoryId;
    private String goodsCategoryParentId;
    private String goodsTag;
    private String goodsDetailOss;
    private String afterSaleType;
    /**
     * Money fields are BigDecimal and can be null. equals compares them with BigDecimal.equals,
     * which also counts scale, so a price of 9.9 and one of 9.90 make two otherwise identical
     * goods unequal.
     */
    private BigDecimal price;
    private BigDecimal originalPrice;
    private BigDecimal costPrice;
    private BigDecimal groupPrice;
    private BigDecimal totalCommission;
    private int needAddress;
    private int buyMaxNumber;
    private int buyMinNumber;
    private int restrictQty;
    private int isSkued;
    private int sort;
    /**
     * salesCount and accessCount are ints, so adding 1 to 2147483647 wraps to -2147483648.
     */
    private int salesCount;
    private int accessCount;
    /**
     * A long holds up to 19 digits, so these fields can carry the 14-digit date-time numbers the
     * class comment describes; an int would stop at 2147483647.
     */
    private long goodsSalesBeginTime;
    private long goodsSalesEndTime;
    private long goodsShowBeginTime;
    private long goodsShowEndTime;
    /**
     * A new instance reads isDeleteTime 0 until it is set, which the class comment treats as live.
     */
    private long isDeleteTime;
    private long syncTime;
    private long createTime;
    private String createUser;
    private long updateTime;
    private String updateUser;

    @Id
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
    @Column(name = "good_group")
    public Integer getGoodGroup() {
        return goodGroup;
    }

    public void setGoodGroup(Integer goodGroup) {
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

    @Basic
    @Column(name = "store_id")
    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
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
    @Column(name = "relation_good_id")
    public long getRelationGoodId() {
        return relationGoodId;
    }

    public void setRelationGoodId(long relationGoodId) {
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
    @Column(name = "goods_category_id")
    public String getGoodsCategoryId() {
        return goodsCategoryId;
    }

    public void setGoodsCategoryId(String goodsCategoryId) {
        this.goodsCategoryId = goodsCategoryId;
    }

    @Basic
    @Column(name = "goods_category_parent_id")
    public String getGoodsCategoryParentId() {
        return goodsCategoryParentId;
    }

    public void setGoodsCategoryParentId(String goodsCategoryParentId) {
        this.goodsCategoryParentId = goodsCategoryParentId;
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
    @Column(name = "goods_detail_oss")
    public String getGoodsDetailOss() {
        return goodsDetailOss;
    }

    public void setGoodsDetailOss(String goodsDetailOss) {
        this.goodsDetailOss = goodsDetailOss;
    }

    @Basic
    @Column(name = "after_sale_type")
    public String getAfterSaleType() {
        return afterSaleType;
    }

    public void setAfterSaleType(String afterSaleType) {
        this.afterSaleType = afterSaleType;
    }

    /**
     * The stored reference itself is returned; BigDecimal is immutable, so a caller cannot change
     * the entity's price through it.
     */
    @Basic
    @Column(name = "price")
    public BigDecimal getPrice() {
        return price;
    }

    /**
     * No rounding or scale is applied, so the scale passed in is the scale that is stored and
     * later compared by equals.
     */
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
    @Column(name = "total_commission")
    public BigDecimal getTotalCommission() {
        return totalCommission;
    }

    public void setTotalCommission(BigDecimal totalCommission) {
        this.totalCommission = totalCommission;
    }

    @Basic
    @Column(name = "need_address")
    public int getNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(int needAddress) {
        this.needAddress = needAddress;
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

    @Basic
    @Column(name = "is_skued")
    public int getIsSkued() {
        return isSkued;
    }

    public void setIsSkued(int isSkued) {
        this.isSkued = isSkued;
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
    @Column(name = "sales_count")
    public int getSalesCount() {
        return salesCount;
    }

    public void setSalesCount(int salesCount) {
        this.salesCount = salesCount;
    }

    @Basic
    @Column(name = "access_count")
    public int getAccessCount() {
        return accessCount;
    }

    public void setAccessCount(int accessCount) {
        this.accessCount = accessCount;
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
    @Column(name = "is_delete_time")
    public long getIsDeleteTime() {
        return isDeleteTime;
    }

    public void setIsDeleteTime(long isDeleteTime) {
        this.isDeleteTime = isDeleteTime;
    }

    @Basic
    @Column(name = "sync_time")
    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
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
    @Column(name = "create_user")
    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    @Basic
    @Column(name = "update_time")
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Basic
    @Column(name = "update_user")
    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    /**
     * The identity check short-circuits first. The getClass() test, rather than instanceof, means
     * an instance of any subclass, such as a runtime-generated proxy, never equals a plain GGoods.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GGoods that = (GGoods) o;
        // Primitives are compared with == before any object field, and && stops at the first
        // mismatch. Objects.equals treats two nulls as equal and does not throw on a null field.
        // goodId is compared like any other column, so two instances with the same id but
        // different titles are unequal.
        return goodId == that.goodId &&
               type == that.type &&
               status == that.status &&
               storeId == that.storeId &&
               supplierId == that.supplierId &&
               relationGoodId == that.relationGoodId &&
               groupStock == that.groupStock &&
               needAddress == that.needAddress &&
               buyMaxNumber == that.buyMaxNumber &&
               buyMinNumber == that.buyMinNumber &&
               restrictQty == that.restrictQty &&
               isSkued == that.isSkued &&
               sort == that.sort &&
               salesCount == that.salesCount &&
               accessCount == that.accessCount &&
               goodsSalesBeginTime == that.goodsSalesBeginTime &&
               goodsSalesEndTime == that.goodsSalesEndTime &&
               goodsShowBeginTime == that.goodsShowBeginTime &&
               goodsShowEndTime == that.goodsShowEndTime &&
               isDeleteTime == that.isDeleteTime &&
               syncTime == that.syncTime &&
               createTime == that.createTime &&
               updateTime == that.updateTime &&
               Objects.equals(goodCode, that.goodCode) &&
               Objects.equals(goodGroup, that.goodGroup) &&
               Objects.equals(title, that.title) &&
               Objects.equals(shortTitle, that.shortTitle) &&
               Objects.equals(mainRectangleImage, that.mainRectangleImage) &&
               Objects.equals(mainSquareImage, that.mainSquareImage) &&
               Objects.equals(goodsCategoryId, that.goodsCategoryId) &&
               Objects.equals(goodsCategoryParentId, that.goodsCategoryParentId) &&
               Objects.equals(goodsTag, that.goodsTag) &&
               Objects.equals(goodsDetailOss, that.goodsDetailOss) &&
               Objects.equals(afterSaleType, that.afterSaleType) &&
               Objects.equals(price, that.price) &&
               Objects.equals(originalPrice, that.originalPrice) &&
               Objects.equals(costPrice, that.costPrice) &&
               Objects.equals(groupPrice, that.groupPrice) &&
               Objects.equals(totalCommission, that.totalCommission) &&
               Objects.equals(createUser, that.createUser) &&
               Objects.equals(updateUser, that.updateUser);
    }

    /**
     * Uses the same 41 fields as equals, so equal instances always hash alike. Because every
     * column feeds the hash, changing any field of a good held in a HashSet, or used as a HashMap
     * key, moves it to another bucket, and lookups no longer find it.
     */
    @Override
    public int hashCode() {
        // Objects.hash boxes each value into a varargs array and folds it as 31 * running +
        // element, starting from 1, with null counting as 0. For two fields hashing to 2 and 3,
        // that gives 31 * (31 * 1 + 2) + 3 = 1026. A new field must be added here and to equals
        // together.
        return Objects.hash(goodId, goodCode, goodGroup, type, status, storeId, supplierId, relationGoodId,
                groupStock, title, shortTitle, mainRectangleImage, mainSquareImage, goodsCategoryId,
                goodsCategoryParentId, goodsTag, goodsDetailOss, afterSaleType, price, originalPrice,
                costPrice, groupPrice, totalCommission, needAddress, buyMaxNumber, buyMinNumber, restrictQty,
                isSkued, sort, salesCount, accessCount, goodsSalesBeginTime, goodsSalesEndTime,
                goodsShowBeginTime, goodsShowEndTime, isDeleteTime, syncTime, createTime, createUser,
                updateTime, updateUser);
    }
}
