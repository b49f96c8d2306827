/*
 * Holds the ApplicationContext in a static field so that query builders created with new, outside
 * Spring, can look up mappers.
 */
package com.calberel.context;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring上下文持有者
 * 供非Spring管理的查询构造器按名称或类型查找Mapper
 */
public class SpringContext implements ApplicationContextAware {
    /**
     * Shared by all callers and set when Spring invokes the aware callback; it is null until then.
     */
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        SpringContext.context = applicationContext;
    }

    /**
     * 获取应用的ApplicationContext
     */
    public static ApplicationContext getContext() {
        // Returns null if Spring has not yet called setApplicationContext.
        return context;
    }
}
