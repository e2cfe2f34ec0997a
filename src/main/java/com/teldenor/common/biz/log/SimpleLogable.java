package com.teldenor.common.biz.log;

import com.teldenor.common.biz.log.annotation.LogField;
import com.teldenor.common.biz.log.dao.SEntityModifyLogs;
import com.teldenor.common.biz.utils.IdGenUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.persistence.Id;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Field-by-field diff of two states of one entity into change-log rows. Services implement it to
 * call getLogList directly; the repositories built by SimpleLogRepositoryFactoryBean use it for
 * saves inside @LogHandle methods.
 */
public interface SimpleLogable {

    /**
     * Returns one update row (type 2) per field whose value differs between previous and current.
     * Only fields marked @LogField are compared; a class that marks none has all its fields
     * compared. Nothing is returned when either state is missing (e.g. a new entity). The operator
     * is userName, or userId when userName is blank; a null storeId is stored as 0.
     */
    default List<SEntityModifyLogs> getLogList(Class<?> entityClass, Object previous, Object current,
                                               String userId, String userName, Long storeId, Integer businessType) {
        List<SEntityModifyLogs> logs = new ArrayList<>();
        if (previous == null || current == null) {
            return logs;
        }
        // Only fields declared on entityClass itself are seen. Fields inherited from a superclass
        // are never compared.
        List<Field> allFields = new ArrayList<>();
        List<Field> logFields = new ArrayList<>();
        Object entityId = null;
        for (Field field : entityClass.getDeclaredFields()) {
            // Static and synthetic fields are not entity state and are skipped.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            // Needed so that private fields can be read below.
            ReflectionUtils.makeAccessible(field);
            allFields.add(field);
            if (field.isAnnotationPresent(LogField.class)) {
                logFields.add(field);
            }
            if (field.isAnnotationPresent(Id.class)) {
                // The id is read from current, so an id just assigned to the entity is the one
                // logged.
                entityId = ReflectionUtils.getField(field, current);
            }
        }
        // Entities mapped on getters carry @Id on the getter instead of the field.
        for (Method method : entityClass.getMethods()) {
            // getMethods includes public inherited getters. Because this loop runs second, a
            // getter @Id overrides a field @Id.
            if (method.isAnnotationPresent(Id.class) && method.getParameterCount() == 0) {
                entityId = ReflectionUtils.invokeMethod(method, current);
            }
        }
        // Fallback mode: every declared field is compared, and each field name doubles as its
        // description.
        if (logFields.isEmpty()) {
            logFields = allFields;
        }

        // toPlainString keeps amounts readable, e.g. 1E+3 is written as "1000".
        Function<Object, String> text = value -> value == null ? null
                : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
        // One timestamp is shared by all rows of this call.
        long now = Instant.now().toEpochMilli();
        for (Field field : logFields) {
            Object before = ReflectionUtils.getField(field, previous);
            Object after = ReflectionUtils.getField(field, current);
            // Amounts are compared by value, so 5 and 5.0000 count as unchanged.
            boolean same = before instanceof BigDecimal && after instanceof BigDecimal
                    ? ((BigDecimal) before).compareTo((BigDecimal) after) == 0
                    : Objects.equals(before, after);
            if (same) {
                continue;
            }
            LogField logField = field.getAnnotation(LogField.class);
            // For an enum-coded field, code text -> getMsg() (the constant's name if it has none).
            Map<String, String> enumDescs = new HashMap<>();
            // The default enumFor, Object.class, is not an enum, so no descriptions are built.
            if (logField != null && logField.enumFor().isEnum()) {
                Method getCode = ReflectionUtils.findMethod(logField.enumFor(), "getCode");
                Method getMsg = ReflectionUtils.findMethod(logField.enumFor(), "getMsg");
                for (Object constant : logField.enumFor().getEnumConstants()) {
                    // The key is the code as text so that it matches text.apply of the stored
                    // value, e.g. Integer 2 maps to "2" and then to that constant's msg.
                    enumDescs.put(String.valueOf(ReflectionUtils.invokeMethod(getCode, constant)),
                            getMsg != null ? String.valueOf(ReflectionUtils.invokeMethod(getMsg, constant)) : ((Enum<?>) constant).name());
                }
            }
            SEntityModifyLogs log = new SEntityModifyLogs();
            // Each row gets its own random id.
            log.setLogId(IdGenUtil.getInstance().getRandomId());
            log.setEntity(entityClass.getSimpleName());
            log.setEntityDesc(logField != null ? logField.desc() : field.getName());
            log.setEntityId(text.apply(entityId));
            log.setField(field.getName());
            log.setPreviousVal(text.apply(before));
            log.setCurrentVal(text.apply(after));
            // A value with no mapping keeps its own text, and null stays null.
            log.setPreviousValDesc(enumDescs.getOrDefault(text.apply(before), text.apply(before)));
            log.setCurrentValDesc(enumDescs.getOrDefault(text.apply(after), text.apply(after)));
            // Rows built here are always type 2 (update).
            log.setType(2);
            log.setBusinessType(businessType);
            log.setStoreId(storeId != null ? storeId : 0L);
            log.setUpdateUser(StringUtils.isNotBlank(userName) ? userName : userId);
            log.setUpdateTime(now);
            logs.add(log);
        }
        return logs;
    }
}
