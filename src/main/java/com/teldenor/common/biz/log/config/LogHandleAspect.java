package com.teldenor.common.biz.log.config;

import com.teldenor.common.biz.log.annotation.LogHandle;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

/**
 * Keeps the running @LogHandle method's annotation and operator (read from its first argument) in
 * a thread-local while the method runs, for the repositories built by
 * SimpleLogRepositoryFactoryBean. A nested @LogHandle call replaces it until that call returns.
 */
@Aspect
@Component
public class LogHandleAspect {

    /**
     * A thread-local, so the context does not follow work handed to another thread.
     */
    private static final ThreadLocal<Context> CURRENT = new ThreadLocal<>();

    @Around(value = "@annotation(logHandle)", argNames = "point,logHandle")
    public Object around(ProceedingJoinPoint point, LogHandle logHandle) throws Throwable {
        // Kept so that a nested @LogHandle call can restore the outer context when it returns.
        Context outer = CURRENT.get();
        Object[] args = point.getArgs();
        // With no arguments, or a null first argument, the operator fields are null and storeId is
        // 0.
        CURRENT.set(new Context(logHandle, args.length > 0 ? args[0] : null));
        try {
            return point.proceed();
        } finally {
            // Removing the entry, rather than setting null, leaves nothing behind on pooled
            // threads.
            if (outer == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(outer);
            }
        }
    }

    static Context current() {
        return CURRENT.get();
    }

    /** The annotation plus userId, userName and storeId of the first argument where it has them. */
    static final class Context {
        final LogHandle logHandle;
        final String userId;
        final String userName;
        final long storeId;

        Context(LogHandle logHandle, Object arg) {
            this.logHandle = logHandle;
            Object userId = read(arg, "getUserId");
            Object userName = read(arg, "getUserName");
            Object storeId = read(arg, "getStoreId");
            this.userId = userId == null ? null : String.valueOf(userId);
            this.userName = userName == null ? null : String.valueOf(userName);
            // storeId is a String in most DTOs and a Long in others; without a numeric one it is 0.
            this.storeId = storeId instanceof Number ? ((Number) storeId).longValue()
                    : storeId != null && StringUtils.isNumeric(storeId.toString()) ? Long.parseLong(storeId.toString()) : 0L;
        }

        private static Object read(Object arg, String getter) {
            // A missing getter yields null rather than an error.
            Method method = arg == null ? null : ReflectionUtils.findMethod(arg.getClass(), getter);
            return method == null ? null : ReflectionUtils.invokeMethod(method, arg);
        }
    }
}
