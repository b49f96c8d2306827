package com.calberel.testapp;

import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 测试用的Spring Boot应用：只扫描本包，库通过自动配置加载
 */
@SpringBootApplication
public class TestApplication {
}
