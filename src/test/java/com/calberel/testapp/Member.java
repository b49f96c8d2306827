/*
 * Entity for the same json_user table with only the id, used to test mapper lookup by entity type.
 */
package com.calberel.testapp;

import com.baomidou.mybatisplus.annotation.TableName;

/**
 * 同一张表的另一个实体，它的Mapper不以实体命名（MemberDao），getMapper()只能按泛型类型找到
 */
@TableName("json_user")
public class Member {
    private Long id;

    public Long getId() { return id; }
}
