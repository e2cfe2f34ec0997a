/*
 * Carries one row of community.g_goods_tag as a JPA entity: a name, icon, description, type code,
 * enable flag and sort position, plus audit fields, all read and written through the getters and
 * setters. equals and hashCode compare all eleven fields.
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
 * A tag shown on goods; goods refer to tags by id in GGoods.goodsTag.
 */
@Entity
@Table(name = "g_goods_tag", schema = "community", catalog = "")
public class GGoodsTag implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so null until an id is assigned.
     */
    private Long id;
    private String name;
    private String icon;
    /**
     * The field keeps the plain name, while the mapped column name is quoted on its getter.
     */
    private String describe;
    /**
     * Type code stored as given; nothing in this class checks or interprets it.
     */
    private int type;
    private int isEnable;
    private int sort;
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
    @Column(name = "icon")
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * The backticks make Hibernate quote the column name in the SQL it generates, because describe
     * is a reserved word in dialects such as MySQL's. Without them, statements on this table would
     * fail to parse there.
     */
    @Basic
    @Column(name = "`describe`")
    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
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
    @Column(name = "is_enable")
    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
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
        GGoodsTag that = (GGoodsTag) o;
        // Compares the three ints and two timestamps with ==, and the remaining six fields through
        // Objects.equals, which also treats two null descriptions as a match.
        return type == that.type &&
               isEnable == that.isEnable &&
               sort == that.sort &&
               createTime == that.createTime &&
               updateTime == that.updateTime &&
               Objects.equals(id, that.id) &&
               Objects.equals(name, that.name) &&
               Objects.equals(icon, that.icon) &&
               Objects.equals(describe, that.describe) &&
               Objects.equals(createUser, that.createUser) &&
               Objects.equals(updateUser, that.updateUser);
    }

    @Override
    public int hashCode() {
        // Uses the same eleven fields as equals, so a tag whose sort changes while it is stored in
        // a HashSet can no longer be found there.
        return Objects.hash(id, name, icon, describe, type, isEnable, sort, createTime, createUser, updateTime,
                updateUser);
    }
}
