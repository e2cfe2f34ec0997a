/*
 * Maps one row of the community schema's g_goods_community_sales_rules table to a JPA entity
 * holding a good id and good code, a type, a text value, an isWhite flag, and audit columns. The
 * mapping annotations sit on the getters, so columns are read and written through the getter and
 * setter pairs. Equality and hashing cover every column, so these objects behave as value
 * snapshots of a row, not as identities.
 */
package com.teldenor.goods.persistence.po.community;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A sales rule of a good: a comma-separated list of area or member codes, as a whitelist
 * (isWhite 1) or blacklist (isWhite 0).
 */
@Entity
@Table(name = "g_goods_community_sales_rules", schema = "community", catalog = "")
public class GGoodsCommunitySalesRules implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private long goodId;
    /**
     * Held beside goodId as a separate column; nothing here keeps the two consistent with each
     * other.
     */
    private String goodCode;
    /**
     * A boxed Integer, unlike the primitive isWhite, so a missing type stays null instead of
     * becoming 0; code that unboxes it must check for null first.
     */
    private Integer type;
    private String value;
    /**
     * A primitive int, so a new instance reads 0 until it is set; only the values 1 and 0 are
     * described above, and any other int is accepted unchanged.
     */
    private int isWhite;
    private long createTime;
    private String createUser;
    private long updateTime;
    private String updateUser;

    /**
     * No generation strategy is declared, so the id has to be assigned before persisting;
     * otherwise 0 is written.
     */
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
    @Column(name = "good_code")
    public String getGoodCode() {
        return goodCode;
    }

    public void setGoodCode(String goodCode) {
        this.goodCode = goodCode;
    }

    @Basic
    @Column(name = "type")
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Free text; nothing here splits or validates it, so callers must do that themselves.
     */
    @Basic
    @Column(name = "value")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Basic
    @Column(name = "is_white")
    public int getIsWhite() {
        return isWhite;
    }

    public void setIsWhite(int isWhite) {
        this.isWhite = isWhite;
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
     * Nullable columns go through Objects.equals, so two nulls count as a match; a row reloaded
     * after any update compares unequal to the earlier copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GGoodsCommunitySalesRules that = (GGoodsCommunitySalesRules) o;
        return id == that.id &&
               goodId == that.goodId &&
               isWhite == that.isWhite &&
               createTime == that.createTime &&
               updateTime == that.updateTime &&
               Objects.equals(goodCode, that.goodCode) &&
               Objects.equals(type, that.type) &&
               Objects.equals(value, that.value) &&
               Objects.equals(createUser, that.createUser) &&
               Objects.equals(updateUser, that.updateUser);
    }

    /**
     * Hashes the same ten fields that equals compares; changing one while the object sits in a
     * hash set or map key makes it unreachable there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, goodId, goodCode, type, value, isWhite, createTime, createUser, updateTime,
                updateUser);
    }
}
