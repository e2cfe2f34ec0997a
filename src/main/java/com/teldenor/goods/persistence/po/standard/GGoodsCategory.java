/*
 * Maps one row of community.g_goods_category to a bean that the JPA provider accesses through its
 * getters, since @Id sits on getCategoryId. Setters store values unchecked, and equals and
 * hashCode cover all fifteen columns.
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
 * A goods category; pid 0 marks a first-level category.
 */
@Entity
@Table(name = "g_goods_category", schema = "community", catalog = "")
public class GGoodsCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long categoryId;
    /**
     * pid is primitive and reads 0 on a new instance, which the class comment treats as
     * first-level. A child category therefore needs pid set explicitly.
     */
    private long pid;
    private String name;
    private String icon;
    private String bigImage;
    /**
     * type, goodGroup and storeId are boxed and can be null, while sort and isEnable are
     * primitives that default to 0. Unbox the boxed ones only after a null check.
     */
    private Integer type;
    private Integer goodGroup;
    private Long storeId;
    private String remark;
    private int sort;
    private int isEnable;
    private long createTime;
    private String createUser;
    private long updateTime;
    private String updateUser;

    @Id
    @Column(name = "category_id")
    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    @Basic
    @Column(name = "pid")
    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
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
    @Column(name = "type")
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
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
    @Column(name = "remark")
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
    @Column(name = "is_enable")
    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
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
        GGoodsCategory that = (GGoodsCategory) o;
        // categoryId goes through Objects.equals because it is boxed. Two unsaved categories with
        // null ids and identical other columns compare equal.
        return pid == that.pid &&
               sort == that.sort &&
               isEnable == that.isEnable &&
               createTime == that.createTime &&
               updateTime == that.updateTime &&
               Objects.equals(categoryId, that.categoryId) &&
               Objects.equals(name, that.name) &&
               Objects.equals(icon, that.icon) &&
               Objects.equals(bigImage, that.bigImage) &&
               Objects.equals(type, that.type) &&
               Objects.equals(goodGroup, that.goodGroup) &&
               Objects.equals(storeId, that.storeId) &&
               Objects.equals(remark, that.remark) &&
               Objects.equals(createUser, that.createUser) &&
               Objects.equals(updateUser, that.updateUser);
    }

    /**
     * Hashes the same fifteen fields that equals compares, with a null Long or Integer
     * contributing 0. Mutating any field while the category sits in a hash-based collection
     * changes its bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(categoryId, pid, name, icon, bigImage, type, goodGroup, storeId, remark, sort,
                isEnable, createTime, createUser, updateTime, updateUser);
    }
}
