/*
 * Holds one row of community.g_goods_community_commission as a mutable JPA entity: the row id, the
 * SKU and good it belongs to, six commission type codes alongside six BigDecimal commission
 * amounts, and create and update stamps. The persistence provider reads and writes it only through
 * the getter and setter pairs, whose @Column annotations name the columns. The fields carry
 * LogField annotations with a description and, on every type field, GoodCommissionType as enumFor.
 * equals and hashCode cover every field, so two instances match only when the whole row, id and
 * stamps included, is the same.
 */
package com.teldenor.goods.persistence.po.community;

import com.google.common.base.Objects;
import com.teldenor.common.biz.enumerate.goods.GoodCommissionType;
import com.teldenor.common.biz.log.annotation.LogField;

import java.math.BigDecimal;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "g_goods_community_commission", schema = "community", catalog = "")
public class GGoodsCommunityCommission implements java.io.Serializable {
    /**
     * Primitive long, so an instance that has not been given an id reads 0, not null.
     */
    private long id;
    private long skuId;
    private long goodId;
    /**
     * This is the only commission type kept as a nullable Integer. A row with no operator type
     * loads as null here, while a NULL in one of the int type columns below fails the load.
     */
    @LogField(desc = "运营中心佣金类型", enumFor = GoodCommissionType.class)
    private Integer operatorType;

    @LogField(desc = "运营中心佣金")
    private BigDecimal operatorCommission;

    /**
     * Unlike operatorType, these five type codes are primitive int, so a freshly constructed
     * instance holds 0 in each of them, whether or not 0 is one of the GoodCommissionType codes.
     */
    @LogField(desc = "团长佣金类型", enumFor = GoodCommissionType.class)
    private int type;

    @LogField(desc = "团长推荐人佣金类型", enumFor = GoodCommissionType.class)
    private int recommendType;

    @LogField(desc = "运营商佣金类型", enumFor = GoodCommissionType.class)
    private int storeCmmType;

    @LogField(desc = "超级会员佣金类型", enumFor = GoodCommissionType.class)
    private int vipType;

    @LogField(desc = "上级佣金类型", enumFor = GoodCommissionType.class)
    private int parentType;

    /**
     * Commission amounts are BigDecimal and may be null; each keeps the scale it was set or loaded
     * with, which the equals check below depends on.
     */
    @LogField(desc = "团长佣金")
    private BigDecimal justCommission;

    @LogField(desc = "团长推荐人佣金")
    private BigDecimal recommendCommission;

    @LogField(desc = "运营商佣金")
    private BigDecimal storeCommission;

    @LogField(desc = "超级会员佣金")
    private BigDecimal vipCommission;

    @LogField(desc = "上级佣金")
    private BigDecimal parentCommission;

    /**
     * Both stamps are plain longs, and nothing in this class fills them in, so their unit and
     * their values are whatever callers set.
     */
    private long createTime;
    private String createUser;
    private long updateTime;
    private String updateUser;

    @Id
    @Column(name = "id")
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Basic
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
    @Column(name = "type")
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Basic
    @Column(name = "recommend_type")
    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    /**
     * Returns the boxed value as it is held; a caller that unboxes it to int gets a
     * NullPointerException when the column was NULL.
     */
    @Basic
    @Column(name = "operator_type")
    public Integer getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(Integer operatorType) {
        this.operatorType = operatorType;
    }

    @Basic
    @Column(name = "just_commission")
    public BigDecimal getJustCommission() {
        return justCommission;
    }

    public void setJustCommission(BigDecimal justCommission) {
        this.justCommission = justCommission;
    }

    @Basic
    @Column(name = "recommend_commission")
    public BigDecimal getRecommendCommission() {
        return recommendCommission;
    }

    public void setRecommendCommission(BigDecimal recommendCommission) {
        this.recommendCommission = recommendCommission;
    }

    @Basic
    @Column(name = "operator_commission")
    public BigDecimal getOperatorCommission() {
        return operatorCommission;
    }

    public void setOperatorCommission(BigDecimal operatorCommission) {
        this.operatorCommission = operatorCommission;
    }

    @Basic
    @Column(name = "store_cmm_type")
    public int getStoreCmmType() {
        return storeCmmType;
    }

    public void setStoreCmmType(int storeCmmType) {
        this.storeCmmType = storeCmmType;
    }

    @Basic
    @Column(name = "vip_type")
    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    @Basic
    @Column(name = "store_commission")
    public BigDecimal getStoreCommission() {
        return storeCommission;
    }

    public void setStoreCommission(BigDecimal storeCommission) {
        this.storeCommission = storeCommission;
    }

    @Basic
    @Column(name = "vip_commission")
    public BigDecimal getVipCommission() {
        return vipCommission;
    }

    public void setVipCommission(BigDecimal vipCommission) {
        this.vipCommission = vipCommission;
    }

    @Basic
    @Column(name = "parent_type")
    public int getParentType() {
        return parentType;
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    @Basic
    @Column(name = "parent_commission")
    public BigDecimal getParentCommission() {
        return parentCommission;
    }

    public void setParentCommission(BigDecimal parentCommission) {
        this.parentCommission = parentCommission;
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
     * Compares all nineteen fields, so differing stamps alone make two rows unequal. The getClass
     * check means an instance of any subclass never equals an instance of this class. Guava's
     * Objects.equal is null-safe, so two null amounts match, but it uses BigDecimal.equals, where
     * scale counts: operatorCommission 1.0 against 1.00 makes two otherwise identical rows
     * unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GGoodsCommunityCommission that = (GGoodsCommunityCommission) o;
        return id == that.id &&
               skuId == that.skuId &&
               goodId == that.goodId &&
                type == that.type &&
                recommendType == that.recommendType &&
                storeCmmType == that.storeCmmType &&
                vipType == that.vipType &&
                parentType == that.parentType &&
               createTime == that.createTime &&
               updateTime == that.updateTime &&
               Objects.equal(operatorType, that.operatorType) &&
                Objects.equal(operatorCommission, that.operatorCommission) &&
                Objects.equal(justCommission, that.justCommission) &&
                Objects.equal(recommendCommission, that.recommendCommission) &&
                Objects.equal(storeCommission, that.storeCommission) &&
                Objects.equal(vipCommission, that.vipCommission) &&
                Objects.equal(parentCommission, that.parentCommission) &&
               Objects.equal(createUser, that.createUser) &&
               Objects.equal(updateUser, that.updateUser);
    }

    /**
     * Hashes the same nineteen fields as equals with Guava's Objects.hashCode, which boxes the
     * primitives and applies Arrays.hashCode, giving 0 for a null entry. BigDecimal's hash also
     * depends on scale, so it agrees with equals. Every setter changes the hash, so an instance
     * that is modified while it sits in a HashSet or serves as a HashMap key can no longer be
     * found there.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(id, skuId, goodId, operatorType, operatorCommission, type, recommendType, storeCmmType, vipType, parentType, justCommission, recommendCommission, storeCommission, vipCommission, parentCommission, createTime, createUser, updateTime, updateUser);
    }
}
