package com.teldenor.common.biz.log.config;

import com.teldenor.common.biz.log.SimpleLogable;
import com.teldenor.common.biz.log.dao.SEntityModifyLogs;
import com.teldenor.common.biz.log.service.SimpleLogHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactoryBean;
import org.springframework.data.repository.Repository;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;

/**
 * Builds the application's JPA repositories with change logging: inside a @LogHandle method whose
 * entities() include the repository's entity class, save/saveAndFlush (one entity or an Iterable)
 * read each entity's stored state from the database through a separate EntityManager, and after
 * the save store one SEntityModifyLogs row per changed field (see SimpleLogable). Entities with
 * no stored row yet are not logged.
 */
public class SimpleLogRepositoryFactoryBean<T extends Repository<S, ID>, S, ID extends Serializable>
        extends JpaRepositoryFactoryBean<T, S, ID> {

    /**
     * Only its default method is used, so a single shared instance serves every repository.
     */
    private static final SimpleLogable DIFF = new SimpleLogable() {
    };

    private BeanFactory beanFactory;

    public SimpleLogRepositoryFactoryBean(Class<? extends T> repositoryInterface) {
        super(repositoryInterface);
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) {
        // Kept so that SimpleLogHandler is looked up at save time rather than injected.
        super.setBeanFactory(beanFactory);
        this.beanFactory = beanFactory;
    }

    @Override
    protected RepositoryFactorySupport createRepositoryFactory(EntityManager entityManager) {
        RepositoryFactorySupport factory = super.createRepositoryFactory(entityManager);
        EntityManagerFactory emf = entityManager.getEntityManagerFactory();
        // The advice wraps every method of every repository; saveWithLog decides which calls to
        // log.
        factory.addRepositoryProxyPostProcessor((proxyFactory, repositoryInformation) -> proxyFactory.addAdvice(
                (MethodInterceptor) invocation -> saveWithLog(invocation, repositoryInformation.getDomainType(), emf)));
        return factory;
    }

    private Object saveWithLog(MethodInvocation invocation, Class<?> domainType, EntityManagerFactory emf) throws Throwable {
        LogHandleAspect.Context context = LogHandleAspect.current();
        String method = invocation.getMethod().getName();
        Object[] args = invocation.getArguments();
        // Any call that does not match runs unchanged: no running @LogHandle, another method, a
        // null or extra argument, or an entity class not listed.
        if (context == null || !("save".equals(method) || "saveAndFlush".equals(method)) || args.length != 1
                || args[0] == null || !Arrays.asList(context.logHandle.entities()).contains(domainType)) {
            return invocation.proceed();
        }
        List<Object> entities = new ArrayList<>();
        // Covers the save overload that takes an Iterable. Each element is logged separately.
        if (args[0] instanceof Iterable) {
            ((Iterable<?>) args[0]).forEach(entities::add);
        } else {
            entities.add(args[0]);
        }
        // A fresh EntityManager reads the committed row; the caller's persistence context may
        // already hold the new values.
        List<Object> stored = new ArrayList<>();
        EntityManager reader = emf.createEntityManager();
        try {
            for (Object entity : entities) {
                // A null identifier means a new entity. Its stored state stays null, so getLogList
                // returns no rows for it.
                Object id = emf.getPersistenceUnitUtil().getIdentifier(entity);
                // find returns null when no row exists yet, which likewise produces no rows.
                stored.add(id == null ? null : reader.find(domainType, id));
            }
        } finally {
            // Closed even when a lookup throws, so the extra EntityManager is not left open.
            reader.close();
        }

        // Logs are built only after a successful save; if the save throws, nothing is logged.
        Object result = invocation.proceed();

        List<SEntityModifyLogs> logs = new ArrayList<>();
        // stored and entities are index-aligned, one previous state per entity passed in.
        for (int i = 0; i < entities.size(); i++) {
            // Compares against the entity that was passed in, not against the object returned by
            // save.
            logs.addAll(DIFF.getLogList(domainType, stored.get(i), entities.get(i), context.userId, context.userName,
                    context.storeId, context.logHandle.type().getCode()));
        }
        if (!logs.isEmpty()) {
            // Written only when at least one field changed.
            beanFactory.getBean(SimpleLogHandler.class).addLogsList(logs);
        }
        return result;
    }
}
