package com.calberel.interceptor;

/**
 * JSON查询拦截器
 * 由JsonQueryAutoConfiguration注册为Bean，目前不包含任何逻辑
 */
public class JsonQueryInterceptor {
}
