/*
 * Maps one row of community.g_goods_category_show to a bean with property access, as @Id sits on
 * getCategoryShowId. Values pass through the setters unchecked. equals and hashCode use all
 * fourteen columns.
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
 * A display category of a store, grouping the comma-separated category ids in categoryList.
 */
@Entity
@Table(name = "g_goods_category_show", schema = "community", catalog = "")
public class GGoodsCategoryShow implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long categoryShowId;
    /**
     * This class never splits categoryList; it is stored and compared as a single string. "1,2"
     * and "2,1" therefore make two otherwise identical shows unequal, and a null or empty value is
     * kept as given.
     */
    private String categoryList;
    private String name;
    private String icon;
    private String bigImage;
    private String remark;
    private Integer goodGroup;
    private Long storeId;
    /**
     * Unlike the primitive isEnable and sort in GGoodsCategory, both are boxed here and can be
     * null. Sorting or flag checks that unbox them need a null guard.
     */
    private Integer isEnable;
    private Integer sort;
    private long createTime;
    private String createUser;
    private long updateTime;
    private String updateUser;

    @Id
    @Column(name = "category_show_id")
    public Long getCategoryShowId() {
        return categoryShowId;
    }

    public void setCategoryShowId(Long categoryShowId) {
        this.categoryShowId = categoryShowId;
    }

    @Basic
    @Column(name = "category_list")
    public String getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(String categoryList) {
        this.categoryList = categoryList;
    }

    @Basic
    @Column(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Basic
    @Column(name = "icon")
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Basic
    @Column(name = "big_image")
    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    @Basic
    @Column(name = "remark")
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
    @Column(name = "store_id")
    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    @Basic
    @Column(name = "is_enable")
    public Integer getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(Integer isEnable) {
        this.isEnable = isEnable;
    }

    @Basic
    @Column(name = "sort")
    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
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
        GGoodsCategoryShow that = (GGoodsCategoryShow) o;
        // Only the two timestamps are primitives and are compared with ==. Every other column, the
        // key included, goes through Objects.equals, so nulls on both sides count as equal.
        return createTime == that.createTime &&
               updateTime == that.updateTime &&
               Objects.equals(categoryShowId, that.categoryShowId) &&
               Objects.equals(categoryList, that.categoryList) &&
               Objects.equals(name, that.name) &&
               Objects.equals(icon, that.icon) &&
               Objects.equals(bigImage, that.bigImage) &&
               Objects.equals(remark, that.remark) &&
               Objects.equals(goodGroup, that.goodGroup) &&
               Objects.equals(storeId, that.storeId) &&
               Objects.equals(isEnable, that.isEnable) &&
               Objects.equals(sort, that.sort) &&
               Objects.equals(createUser, that.createUser) &&
               Objects.equals(updateUser, that.updateUser);
    }

    /**
     * Uses the same fourteen fields as equals; a null field adds 0 to the running 31-based hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(categoryShowId, categoryList, name, icon, bigImage, remark, goodGroup, storeId,
                isEnable, sort, createTime, createUser, updateTime, updateUser);
    }
}
