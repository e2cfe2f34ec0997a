/*
 * Maps one row of the community schema's g_goods_community_pick_up table to a JPA entity holding a
 * good id, a type code, a text value, and who created and last updated the row and when. The
 * mapping annotations sit on the getters, so the persistence provider reads and writes every
 * column through these getter and setter pairs, not through the fields.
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
 * Pick-up rule of a good: a fixed number of working days after sale end, or a set time.
 */
@Entity
@Table(name = "g_goods_community_pick_up", schema = "community", catalog = "")
public class GGoodsCommunityPickUp implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private long goodId;
    private int type;
    private String value;
    private long createTime;
    private String createUser;
    private long updateTime;
    private String updateUser;

    /**
     * No generation strategy is declared, so the caller must set the id before persisting;
     * otherwise the primitive default 0 is what gets saved.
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

    /**
     * Held as a primitive int, so it can never be null in Java and a new instance starts at 0.
     */
    @Basic
    @Column(name = "type")
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Stored as plain text; nothing here parses it or checks it against the type, so any reader
     * must interpret it itself.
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
     * Two instances are equal only when all eight columns match, so a copy with a newer updateTime
     * is not equal to the older one, even with the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GGoodsCommunityPickUp that = (GGoodsCommunityPickUp) o;
        return id == that.id &&
               goodId == that.goodId &&
               type == that.type &&
               createTime == that.createTime &&
               updateTime == that.updateTime &&
               Objects.equals(value, that.value) &&
               Objects.equals(createUser, that.createUser) &&
               Objects.equals(updateUser, that.updateUser);
    }

    /**
     * Hashes the same fields that equals compares; changing any of them while the object is a key
     * in a hash map or set leaves it in the wrong bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, goodId, type, value, createTime, createUser, updateTime, updateUser);
    }
}
