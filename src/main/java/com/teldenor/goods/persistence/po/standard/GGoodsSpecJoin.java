/*
 * Maps one row of community.g_goods_spec_join to a JPA entity that holds twelve column values and
 * has no behaviour of its own. The @Id sits on a getter, so the provider uses property access. It
 * builds the object through the implicit no-argument constructor, calls each setter on load and
 * reads each getter when writing. equals and hashCode span all twelve fields, so equality follows
 * the full row contents and not the id alone.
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
 * Links a good to one spec type and value; code is "typeId-valueId".
 */
@Entity
@Table(name = "g_goods_spec_join", schema = "community", catalog = "")
public class GGoodsSpecJoin implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so a new instance holds 0 until an id is assigned, and a NULL id column could not
     * be passed to setId.
     */
    private long id;
    private String code;
    private long goodId;
    private String goodCode;
    private long storeId;
    private Integer goodGroup;
    private long goodSpecId;
    private String goodSpecName;
    /**
     * Boxed, while goodSpecId is a primitive long, so a row may leave the value id NULL. A NULL in
     * one of the primitive columns instead makes loading fail, because null cannot be passed to a
     * long or int setter.
     */
    private Long goodSpecValueId;
    private String goodSpecValue;
    private String image;
    private long createTime;

    @Id
    @Column(name = "id")
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Basic
    @Column(name = "code")
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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
    @Column(name = "store_id")
    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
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
    @Column(name = "good_spec_id")
    public long getGoodSpecId() {
        return goodSpecId;
    }

    public void setGoodSpecId(long goodSpecId) {
        this.goodSpecId = goodSpecId;
    }

    @Basic
    @Column(name = "good_spec_name")
    public String getGoodSpecName() {
        return goodSpecName;
    }

    public void setGoodSpecName(String goodSpecName) {
        this.goodSpecName = goodSpecName;
    }

    @Basic
    @Column(name = "good_spec_value_id")
    public Long getGoodSpecValueId() {
        return goodSpecValueId;
    }

    public void setGoodSpecValueId(Long goodSpecValueId) {
        this.goodSpecValueId = goodSpecValueId;
    }

    @Basic
    @Column(name = "good_spec_value")
    public String getGoodSpecValue() {
        return goodSpecValue;
    }

    public void setGoodSpecValue(String goodSpecValue) {
        this.goodSpecValue = goodSpecValue;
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
    @Column(name = "create_time")
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Matching on the exact runtime class means an instance of a subclass, such as a Hibernate
        // proxy, never equals a plain instance of the same row.
        if (o == null || getClass() != o.getClass()) return false;
        GGoodsSpecJoin that = (GGoodsSpecJoin) o;
        // Primitives are compared with ==, and the rest through Objects.equals, where two nulls
        // count as equal. Two copies of one row stop being equal once any field differs, for
        // example after setImage on one of them.
        return id == that.id &&
               goodId == that.goodId &&
               storeId == that.storeId &&
               goodSpecId == that.goodSpecId &&
               createTime == that.createTime &&
               Objects.equals(code, that.code) &&
               Objects.equals(goodCode, that.goodCode) &&
               Objects.equals(goodGroup, that.goodGroup) &&
               Objects.equals(goodSpecName, that.goodSpecName) &&
               Objects.equals(goodSpecValueId, that.goodSpecValueId) &&
               Objects.equals(goodSpecValue, that.goodSpecValue) &&
               Objects.equals(image, that.image);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so calling any setter on an object held in a HashSet or
        // as a HashMap key moves it to another bucket, and later lookups miss it.
        return Objects.hash(id, code, goodId, goodCode, storeId, goodGroup, goodSpecId, goodSpecName,
                goodSpecValueId, goodSpecValue, image, createTime);
    }
}
