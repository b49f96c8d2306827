/*
 * Test application that loads the library and offers ids(), which sorts result ids so assertions
 * do not depend on row order.
 */
package com.calberel.testapp;

import org.springframework.boot.autoconfigure.SpringBootApplication;

import java.util.List;

/**
 * 测试用的Spring Boot应用：只扫描本包，库通过自动配置加载
 */
@SpringBootApplication
public class TestApplication {

    /** 查询结果的id，便于断言 */
    public static List<Long> ids(List<User> users) {
        return users.stream().map(User::getId).sorted().toList();
    }
}
