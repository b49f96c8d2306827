/*
 * Defines a field-level annotation kept at runtime, so reflection can read it and its optional
 * dbType string from a field.
 */
package com.calberel.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonField {
    /**
     * 强制指定数据库字段类型
     */
    String dbType() default "";
}
