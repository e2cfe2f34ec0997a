/*
 * Represents one row of community.g_goods_spec_value as a JPA entity, whose getters and setters
 * the provider calls on load and on flush. A row carries one display value with its keyword, image
 * and sort position. It also has an optional good and category link and a spec type id that cannot
 * be null. equals and hashCode compare all fourteen fields.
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
 * A value of a spec type (for example red).
 */
@Entity
@Table(name = "g_goods_spec_value", schema = "community", catalog = "")
public class GGoodsSpecValue implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed id, null on a new instance until one is assigned.
     */
    private Long id;
    private Long goodId;
    private Long categoryId;
    /**
     * Primitive, unlike goodId and categoryId, so the column must hold a number for a row to load.
     * An instance whose type was never set reports 0.
     */
    private long specTypeId;
    private String value;
    private String keyWord;
    private String image;
    /**
     * Plain int holding an ordering position as given. No ordering happens in this class, and
     * nothing here stops two rows from sharing a sort value.
     */
    private int sort;
    private int isEnable;
    private Integer goodGroup;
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
    @Column(name = "good_id")
    public Long getGoodId() {
        return goodId;
    }

    public void setGoodId(Long goodId) {
        this.goodId = goodId;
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
    @Column(name = "spec_type_id")
    public long getSpecTypeId() {
        return specTypeId;
    }

    public void setSpecTypeId(long specTypeId) {
        this.specTypeId = specTypeId;
    }

    @Basic
    @Column(name = "value")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Basic
    @Column(name = "key_word")
    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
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
    @Column(name = "good_group")
    public Integer getGoodGroup() {
        return goodGroup;
    }

    public void setGoodGroup(Integer goodGroup) {
        this.goodGroup = goodGroup;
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
        GGoodsSpecValue that = (GGoodsSpecValue) o;
        // Compares primitives with == before the wrappers via Objects.equals. A copy with sort 2
        // and another with sort 3 are unequal even when id and value match.
        return specTypeId == that.specTypeId &&
               sort == that.sort &&
               isEnable == that.isEnable &&
               createTime == that.createTime &&
               updateTime == that.updateTime &&
               Objects.equals(id, that.id) &&
               Objects.equals(goodId, that.goodId) &&
               Objects.equals(categoryId, that.categoryId) &&
               Objects.equals(value, that.value) &&
               Objects.equals(keyWord, that.keyWord) &&
               Objects.equals(image, that.image) &&
               Objects.equals(goodGroup, that.goodGroup) &&
               Objects.equals(createUser, that.createUser) &&
               Objects.equals(updateUser, that.updateUser);
    }

    @Override
    public int hashCode() {
        // Hashes the same fourteen fields as equals, which keeps the two consistent, so changing
        // any field through a setter changes the hash.
        return Objects.hash(id, goodId, categoryId, specTypeId, value, keyWord, image, sort, isEnable,
                goodGroup, createTime, createUser, updateTime, updateUser);
    }
}
