/*
 * Spring configuration that imports two JsonQueryUtil classes and SpringContext, and registers one
 * JsonQueryInterceptor bean.
 */
package com.calberel.config;

import com.calberel.context.SpringContext;
import com.calberel.interceptor.JsonQueryInterceptor;
import com.calberel.util.JsonQueryUtil;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({JsonQueryUtil.class, com.calberel.mybatis.json.util.JsonQueryUtil.class, SpringContext.class})
public class JsonQueryAutoConfiguration {
    @Bean
    public JsonQueryInterceptor jsonQueryInterceptor() {
        return new JsonQueryInterceptor();
    }
}
