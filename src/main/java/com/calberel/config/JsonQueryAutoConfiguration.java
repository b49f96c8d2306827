package com.calberel.config;

import com.calberel.interceptor.JsonQueryInterceptor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JsonQueryAutoConfiguration {
    @Bean
    public JsonQueryInterceptor jsonQueryInterceptor() {
        return new JsonQueryInterceptor();
    }
}
