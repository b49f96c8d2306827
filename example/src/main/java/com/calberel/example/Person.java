/*
 * Entity for table example_person in which city and age are keys inside the JSON column profile
 * and not table columns. autoResultMap = true lets MyBatis-Plus apply the JacksonTypeHandler when
 * it reads profile back into an ObjectNode.
 */
package com.calberel.example;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.calberel.annotation.JsonField;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 人员：city、age 存在 JSON 列 profile 里，用 @JsonField 标记，不是表的列
 */
@TableName(value = "example_person", autoResultMap = true)
public class Person {
    private Long id;
    private String name;
    /**
     * exist = false keeps city and age out of the generated SQL, so loaded rows leave them null;
     * their getters only serve to name JSON keys in queries.
     */
    @JsonField
    @TableField(exist = false)
    private String city;
    @JsonField
    @TableField(exist = false)
    private Integer age;
    @TableField(typeHandler = JacksonTypeHandler.class)
    private ObjectNode profile;

    public Long getId() { return id; }
    public String getName() { return name; }
    public String getCity() { return city; }
    public Integer getAge() { return age; }
    public ObjectNode getProfile() { return profile; }

    @Override
    public String toString() {
        // Prints profile rather than city and age, because those two fields are not filled from
        // the result.
        return id + " " + name + " " + profile;
    }
}
