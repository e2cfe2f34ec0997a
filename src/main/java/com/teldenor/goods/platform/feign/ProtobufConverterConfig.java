package com.teldenor.goods.platform.feign;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.protobuf.ProtobufHttpMessageConverter;

/**
 * Registers the application/x-protobuf message converter that the product-service Feign clients
 * use to write their requests and read their replies. Boot's HttpMessageConverters picks it up
 * for Feign's encoder/decoder even under @EnableWebMvc; the bean method is static so it is
 * created without instantiating this configuration early.
 */
@Configuration
public class ProtobufConverterConfig {

    @Bean
    public static ProtobufHttpMessageConverter protobufHttpMessageConverter() {
        // Handles only com.google.protobuf.Message types, so the clients' request and reply
        // classes must be generated protobuf messages.
        return new ProtobufHttpMessageConverter();
    }
}
