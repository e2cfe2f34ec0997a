package com.teldenor.common.biz.log.service;

import com.teldenor.common.biz.log.dao.SEntityModifyLogs;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stores change-log rows in s_entity_modify_logs. Inside a running transaction the rows commit or
 * roll back with it; otherwise they are written in a transaction of their own.
 */
@Service
public class SimpleLogHandler {

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Default REQUIRED propagation joins the caller's transaction, so a rollback there discards
     * these rows too. rollbackFor also covers checked exceptions.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addLogsList(List<SEntityModifyLogs> logs) {
        for (SEntityModifyLogs log : logs) {
            // Each row carries its own random logId.
            entityManager.persist(log);
        }
    }
}
