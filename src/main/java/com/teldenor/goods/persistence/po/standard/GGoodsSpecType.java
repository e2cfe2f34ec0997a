/*
 * Holds one row of community.g_goods_spec_type as a JPA entity that is read and written through
 * its getters and setters. The id and the category, good, group and image-flag columns are wrapper
 * types that may be null. The enable flag and both timestamps are primitives that must load as
 * non-null numbers. equals and hashCode use all eleven fields.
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
 * A spec type (for example colour), kept per category or per good.
 */
@Entity
@Table(name = "g_goods_spec_type", schema = "community", catalog = "")
public class GGoodsSpecType implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so a new instance carries null here rather than 0 until an id is set. equals then
     * treats two unsaved rows whose other fields are identical as equal.
     */
    private Long id;
    private String name;
    /**
     * This column and goodId are both optional in this class, and nothing here requires either
     * one, so a row may carry either, both or neither.
     */
    private Long categoryId;
    private Long goodId;
    private Integer goodGroup;
    private Integer needImage;
    /**
     * Plain int, so it defaults to 0 on a new instance and cannot represent NULL.
     */
    private int isEnable;
    private long createTime;
    private String createUser;
    private long updateTime;
    private String updateUser;

    @Id
    @Column(name = "id")
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
    @Column(name = "category_id")
    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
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
    @Column(name = "good_group")
    public Integer getGoodGroup() {
        return goodGroup;
    }

    public void setGoodGroup(Integer goodGroup) {
        this.goodGroup = goodGroup;
    }

    @Basic
    @Column(name = "need_image")
    public Integer getNeedImage() {
        return needImage;
    }

    public void setNeedImage(Integer needImage) {
        this.needImage = needImage;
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
        GGoodsSpecType that = (GGoodsSpecType) o;
        // Primitives are compared first, then wrappers through Objects.equals. For example, two
        // objects that differ only in updateTime compare unequal, so a row re-read after an update
        // does not equal a copy read before it.
        return isEnable == that.isEnable &&
               createTime == that.createTime &&
               updateTime == that.updateTime &&
               Objects.equals(id, that.id) &&
               Objects.equals(name, that.name) &&
               Objects.equals(categoryId, that.categoryId) &&
               Objects.equals(goodId, that.goodId) &&
               Objects.equals(goodGroup, that.goodGroup) &&
               Objects.equals(needImage, that.needImage) &&
               Objects.equals(createUser, that.createUser) &&
               Objects.equals(updateUser, that.updateUser);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals over the same eleven fields, so changing any of them while the
        // object is a hash key loses it.
        return Objects.hash(id, name, categoryId, goodId, goodGroup, needImage, isEnable, createTime,
                createUser, updateTime, updateUser);
    }
}
