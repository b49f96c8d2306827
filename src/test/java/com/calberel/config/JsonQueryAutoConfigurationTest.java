/*
 * Starts TestApplication, which scans only its own package, and checks that the library's beans
 * reach it through auto-configuration. A second test scans both JsonQueryUtil packages into a
 * child context to check that the two same-named configuration classes can be registered side by
 * side.
 */
package com.calberel.config;

import com.calberel.context.SpringContext;
import com.calberel.interceptor.JsonQueryInterceptor;
import com.calberel.testapp.TestApplication;
import com.calberel.util.JsonQueryUtil;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

@SpringBootTest(classes = TestApplication.class)
class JsonQueryAutoConfigurationTest {
    @Autowired
    ApplicationContext context;

    @Test
    void applicationLoadsTheLibraryByAutoConfiguration() {
        // Exactly one JsonQueryInterceptor bean, so it is registered once.
        assertEquals(1, context.getBeanNamesForType(JsonQueryInterceptor.class).length);
        // The static holder must point at this very context for builders created with new to find
        // mappers.
        assertSame(context, SpringContext.getContext());
        // 两个版本的JsonQueryUtil都拿到了应用的DataSource，因此识别出PostgreSQL
        assertEquals("json::jsonb ->> 'city' = 'Rome'", JsonQueryUtil.buildJsonCondition("json", "city", "=", "Rome"));
        // The PostgreSQL form (::jsonb cast and ->>) shows that each JsonQueryUtil picked its
        // dialect from the application's DataSource.
        assertEquals("json::jsonb ->> 'city' = 'Rome'",
                com.calberel.mybatis.json.util.JsonQueryUtil.buildJsonCondition("json", "city", "=", "Rome"));
    }

    @Test
    void componentScanOfBothJsonQueryUtilPackagesStarts() {
        // The child context takes beans such as the DataSource from its parent, and
        // try-with-resources closes it so it does not outlive the test.
        try (AnnotationConfigApplicationContext scanned = new AnnotationConfigApplicationContext()) {
            scanned.setParent(context);
            scanned.scan("com.calberel.util", "com.calberel.mybatis.json.util");
            scanned.refresh();
            // 两个同名的JsonQueryUtil配置类都注册上了
            assertEquals(2, scanned.getBeansWithAnnotation(Configuration.class).size());
        }
    }
}
