/*
 * JPA entity for one row of community.s_entity_modify_logs, filled by SimpleLogable.getLogList and
 * persisted by SimpleLogHandler.addLogsList. Each changed field of one saved entity becomes its
 * own row, and all rows from one diff share the same updateTime. Values are stored as text, so
 * numbers, codes and ids of any type fit the same columns.
 */
package com.teldenor.common.biz.log.dao;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One change-log row: a single field of one entity changed from previousVal to currentVal (the
 * *ValDesc columns hold readable forms of the two values). type 2 is an update; businessType is a
 * LogType code; updateTime is epoch milliseconds.
 */
@Entity
@Table(name = "s_entity_modify_logs", schema = "community", catalog = "")
public class SEntityModifyLogs {
    /**
     * The database does not generate this: getLogList sets it from IdGenUtil.getRandomId() before
     * the row is persisted.
     */
    private long logId;
    /**
     * Simple class name of the changed entity, without the package.
     */
    private String entity;
    private String entityDesc;
    private String entityId;
    private String field;
    /**
     * BigDecimal values are written with toPlainString, so a value like 1E+3 is stored as 1000.
     */
    private String previousVal;
    private String currentVal;
    /**
     * For an enum-coded field, the getMsg() text of the matching code; otherwise the same text as
     * the value.
     */
    private String previousValDesc;
    private String currentValDesc;
    private int type;
    private Integer businessType;
    /**
     * 0 when no numeric store id was found.
     */
    private long storeId;
    /**
     * The user name, or the user id when the name is blank.
     */
    private String updateUser;
    private long updateTime;

    @Id
    @Column(name = "log_id")
    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    @Basic
    @Column(name = "entity")
    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    @Basic
    @Column(name = "entity_desc")
    public String getEntityDesc() {
        return entityDesc;
    }

    public void setEntityDesc(String entityDesc) {
        this.entityDesc = entityDesc;
    }

    @Basic
    @Column(name = "entity_id")
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    @Basic
    @Column(name = "field")
    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    @Basic
    @Column(name = "previous_val")
    public String getPreviousVal() {
        return previousVal;
    }

    public void setPreviousVal(String previousVal) {
        this.previousVal = previousVal;
    }

    @Basic
    @Column(name = "current_val")
    public String getCurrentVal() {
        return currentVal;
    }

    public void setCurrentVal(String currentVal) {
        this.currentVal = currentVal;
    }

    @Basic
    @Column(name = "previous_val_desc")
    public String getPreviousValDesc() {
        return previousValDesc;
    }

    public void setPreviousValDesc(String previousValDesc) {
        this.previousValDesc = previousValDesc;
    }

    @Basic
    @Column(name = "current_val_desc")
    public String getCurrentValDesc() {
        return currentValDesc;
    }

    public void setCurrentValDesc(String currentValDesc) {
        this.currentValDesc = currentValDesc;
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
    @Column(name = "business_type")
    public Integer getBusinessType() {
        return businessType;
    }

    public void setBusinessType(Integer businessType) {
        this.businessType = businessType;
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
    @Column(name = "update_user")
    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    @Basic
    @Column(name = "update_time")
    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
