/*
 * Maps one row of community.g_goods_sku to a bean with property access, since @Id sits on
 * getSkuId. The good_id column has the same type as GGoods's key, but no association is mapped, so
 * loading a SKU never loads its good; the two are linked only by matching ids. equals and hashCode
 * use all 22 columns.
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
 * A SKU of a good; isDeleteTime 1 marks a removed SKU.
 */
@Entity
@Table(name = "g_goods_sku", schema = "community", catalog = "")
public class GGoodsSku implements Serializable {
    private static final long serialVersionUID = 1L;

    private long skuId;
    private long goodId;
    /**
     * goodGroup is the only boxed integer here and can be null; check it before unboxing.
     */
    private Integer goodGroup;
    private int type;
    private int status;
    private String title;
    private String skuName;
    private String image;
    /**
     * As in GGoods, equals compares these BigDecimals including scale, so 5.0 and 5.00 make two
     * SKUs unequal.
     */
    private BigDecimal price;
    private BigDecimal originalPrice;
    private BigDecimal costPrice;
    private BigDecimal groupPrice;
    private BigDecimal totalCommission;
    private int buyMaxNumber;
    private int restrictQty;
    /**
     * Both spec fields are raw strings and nothing here parses them. Two JSON texts that differ
     * only in whitespace or key order still make SKUs unequal.
     */
    private String specJoinId;
    private String specJoinJson;
    /**
     * A new SKU reads isDeleteTime 0 until it is set, not the 1 that the class comment uses for a
     * removed SKU.
     */
    private long isDeleteTime;
    private long createTime;
    private String createUser;
    private long updateTime;
    private String updateUser;

    @Id
    @Column(name = "sku_id")
    public long getSkuId() {
        return skuId;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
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
    @Column(name = "title")
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
    @Column(name = "image")
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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
    @Column(name = "restrict_qty")
    public int getRestrictQty() {
        return restrictQty;
    }

    public void setRestrictQty(int restrictQty) {
        this.restrictQty = restrictQty;
    }

    @Basic
    @Column(name = "spec_join_id")
    public String getSpecJoinId() {
        return specJoinId;
    }

    public void setSpecJoinId(String specJoinId) {
        this.specJoinId = specJoinId;
    }

    @Basic
    @Column(name = "spec_join_json")
    public String getSpecJoinJson() {
        return specJoinJson;
    }

    public void setSpecJoinJson(String specJoinJson) {
        this.specJoinJson = specJoinJson;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GGoodsSku that = (GGoodsSku) o;
        // The nine primitive columns are checked with == first, and && stops at the first mismatch
        // before any string or BigDecimal is compared.
        return skuId == that.skuId &&
               goodId == that.goodId &&
               type == that.type &&
               status == that.status &&
               buyMaxNumber == that.buyMaxNumber &&
               restrictQty == that.restrictQty &&
               isDeleteTime == that.isDeleteTime &&
               createTime == that.createTime &&
               updateTime == that.updateTime &&
               Objects.equals(goodGroup, that.goodGroup) &&
               Objects.equals(title, that.title) &&
               Objects.equals(skuName, that.skuName) &&
               Objects.equals(image, that.image) &&
               Objects.equals(price, that.price) &&
               Objects.equals(originalPrice, that.originalPrice) &&
               Objects.equals(costPrice, that.costPrice) &&
               Objects.equals(groupPrice, that.groupPrice) &&
               Objects.equals(totalCommission, that.totalCommission) &&
               Objects.equals(specJoinId, that.specJoinId) &&
               Objects.equals(specJoinJson, that.specJoinJson) &&
               Objects.equals(createUser, that.createUser) &&
               Objects.equals(updateUser, that.updateUser);
    }

    /**
     * Uses the same 22 fields as equals. Changing any of them while the SKU is a key in a
     * hash-based collection breaks lookups for it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(skuId, goodId, goodGroup, type, status, title, skuName, image, price,
                originalPrice, costPrice, groupPrice, totalCommission, buyMaxNumber, restrictQty, specJoinId,
                specJoinJson, isDeleteTime, createTime, createUser, updateTime, updateUser);
    }
}
