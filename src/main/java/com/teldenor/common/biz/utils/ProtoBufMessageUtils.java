package com.teldenor.common.biz.utils;

import com.alibaba.fastjson.JSON;
import com.google.protobuf.Message;
import com.googlecode.protobuf.format.JsonFormat;
import lombok.extern.slf4j.Slf4j;

/**
 * Copies a protobuf message into a plain object with same-named fields, through JSON.
 */
@Slf4j
public class ProtoBufMessageUtils {

    /**
     * Returns the converted object, or null when the message is null or cannot be converted.
     */
    public static <T> T MessageConvert(Message message, Class<T> clazz) {
        if (message == null) {
            return null;
        }
        try {
            // JSON keys follow the proto field names, so the target's fields must use the same
            // names.
            String json = new JsonFormat().printToString(message);
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            log.warn("protobuf message convert to {} failed: {}", clazz.getName(), e.getMessage());
            return null;
        }
    }
}
