package com.teldenor.common.currency.utils;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies same-named, type-compatible properties with Spring's BeanUtils. Null source values are
 * skipped, so they never overwrite what the target already holds (callers set ids and create
 * fields before copying a request onto an entity).
 */
public class BeanCopyUtils {

    /**
     * Does nothing when source or target is null.
     */
    public static void copyProperties(Object source, Object target) {
        if (source == null || target == null) {
            return;
        }
        BeanWrapper src = new BeanWrapperImpl(source);
        List<String> nullNames = new ArrayList<>();
        for (PropertyDescriptor pd : src.getPropertyDescriptors()) {
            // Only readable properties can be checked; each null one is added to the list of names
            // to skip.
            if (src.isReadableProperty(pd.getName()) && src.getPropertyValue(pd.getName()) == null) {
                nullNames.add(pd.getName());
            }
        }
        // Skipped names keep the target's value. Primitive source properties are never null, so
        // their zero defaults always overwrite the target. Properties whose types do not match are
        // skipped.
        BeanUtils.copyProperties(source, target, nullNames.toArray(new String[0]));
    }
}
