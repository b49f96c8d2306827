/*
 * Test entity for json_user with two JSON columns, json and extInfo. city and age are @JsonField
 * keys, not table columns, and tests use their getters to name keys.
 */
package com.calberel.testapp;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.calberel.annotation.JsonField;
import com.fasterxml.jackson.databind.node.ObjectNode;

@TableName(value = "json_user", autoResultMap = true)
public class User {
    private Long id;
    private String name;
    /**
     * exist = false keeps these out of generated SQL, so loaded Users leave them null.
     */
    @JsonField
    @TableField(exist = false)
    private String city;
    @JsonField
    @TableField(exist = false)
    private Integer age;
    @TableField(typeHandler = JacksonTypeHandler.class)
    private ObjectNode json;
    /**
     * The tests expect ext_info to have values only in rows 1 and 2, which lets nested queries
     * show which JSON column they used.
     */
    @TableField(typeHandler = JacksonTypeHandler.class)
    private ObjectNode extInfo;

    public Long getId() { return id; }
    public String getName() { return name; }
    public String getCity() { return city; }
    public Integer getAge() { return age; }
    public ObjectNode getJson() { return json; }
    public ObjectNode getExtInfo() { return extInfo; }
}
