/*
 * Runs each condition that JsonQueryUtil builds against the json_user table on a real PostgreSQL
 * and compares the ids returned. It checks that numbers are compared as numbers, that list, range,
 * like, null and containment conditions behave as their names say, and that nested paths and
 * quotes work.
 */
package com.calberel.dialect.impl;

import com.calberel.testapp.TestApplication;
import com.calberel.util.JsonQueryUtil;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * 通过JsonQueryUtil在真实的PostgreSQL上执行各个条件，数据见schema.sql
 */
@SpringBootTest(classes = TestApplication.class)
class PostgreSQLDialectTest {
    @Autowired
    JdbcTemplate jdbc;

    /**
     * Puts the condition into the WHERE clause as given, and sorts by id so the lists compare in a
     * fixed order.
     */
    private List<Long> ids(String condition) {
        return jdbc.queryForList("select id from json_user where " + condition + " order by id", Long.class);
    }

    @Test
    void compareNumbersAsNumbers() {
        // Only row 2 has city Rome; a path written as "$.city" is accepted as well.
        assertEquals(List.of(2L), ids(JsonQueryUtil.buildJsonCondition("json", "city", "=", "Rome")));
        assertEquals(List.of(1L, 3L), ids(JsonQueryUtil.buildJsonCondition("json", "$.city", "<>", "Rome")));
        assertEquals(List.of(1L), ids(JsonQueryUtil.buildJsonCondition("json", "age", "=", 30)));
        // Ages 30 and 45 pass. Compared as text, '9' > '18' would also bring in row 3 (age 9), so
        // this shows a numeric comparison.
        assertEquals(List.of(1L, 4L), ids(JsonQueryUtil.buildJsonCondition("json", "age", ">", 18)));
        assertEquals(List.of(1L, 4L), ids(JsonQueryUtil.buildJsonCondition("json", "age", ">=", 30)));
        assertEquals(List.of(3L), ids(JsonQueryUtil.buildJsonCondition("json", "age", "<", 17)));
        // The double 17.0 still matches age 17 (row 2), as well as age 9 (row 3).
        assertEquals(List.of(2L, 3L), ids(JsonQueryUtil.buildJsonCondition("json", "age", "<=", 17.0)));
    }

    @Test
    void inAndNotIn() {
        // in (17,45) matches rows 2 and 4; not in keeps rows 1 and 3.
        assertEquals(List.of(2L, 4L), ids(JsonQueryUtil.buildJsonCondition("json", "age", "in", List.of(17, 45))));
        assertEquals(List.of(1L, 3L), ids(JsonQueryUtil.buildJsonCondition("json", "age", "not in", List.of(17, 45))));
        assertEquals(List.of(1L, 2L), ids(JsonQueryUtil.buildJsonCondition("json", "city", "in", List.of("Rome", "Paris"))));
    }

    @Test
    void betweenIsExclusiveAllBetweenInclusive() {
        // Exclusive range 9..30 drops both ends, leaving only age 17 (row 2).
        assertEquals(List.of(2L), ids(JsonQueryUtil.buildJsonBetweenCondition("json", "age", "9,30")));
        // Inclusive range keeps ages 30, 17 and 9 (rows 1, 2, 3), and the space in "9, 30" is
        // tolerated.
        assertEquals(List.of(1L, 2L, 3L), ids(JsonQueryUtil.buildJsonAllBetweenCondition("json", "age", "9, 30")));
        // 边界只能是数字，其他文本不进SQL
        assertThrows(NumberFormatException.class, () -> JsonQueryUtil.buildJsonBetweenCondition("json", "age", "9,thirty"));
        assertThrows(NumberFormatException.class, () -> JsonQueryUtil.buildJsonAllBetweenCondition("json", "age", "nine,30"));
    }

    @Test
    void like() {
        // "ar" is found in the cities of rows 1 and 3; notLike leaves row 2.
        assertEquals(List.of(1L, 3L), ids(JsonQueryUtil.buildJsonLikeCondition("json", "city", "ar")));
        assertEquals(List.of(2L), ids(JsonQueryUtil.buildJsonNotLikeCondition("json", "city", "ar")));
        assertEquals(List.of(2L), ids(JsonQueryUtil.buildJsonLikeRightCondition("json", "city", "R")));
        // Only row 1's city ends in "is".
        assertEquals(List.of(1L), ids(JsonQueryUtil.buildJsonLikeLeftCondition("json", "city", "is")));
    }

    @Test
    void existsAndNull() {
        // Row 3 has no user key, so exists leaves rows 1, 2 and 4.
        assertEquals(List.of(1L, 2L, 4L), ids(JsonQueryUtil.buildJsonExistsCondition("json", "user")));
        // Row 4 has no city; is not null returns the other three rows.
        assertEquals(List.of(4L), ids(JsonQueryUtil.buildJsonCondition("json", "city", "is null")));
        assertEquals(List.of(1L, 2L, 3L), ids(JsonQueryUtil.buildJsonCondition("json", "city", "is not null")));
    }

    @Test
    void jsonContains() {
        assertEquals(List.of(1L, 3L), ids(JsonQueryUtil.buildJsonOpInCondition("json", "tags", "java")));
        // With a list, every element must be present, so only row 1, whose tags hold both,
        // matches.
        assertEquals(List.of(1L), ids(JsonQueryUtil.buildJsonOpInCondition("json", "$.tags", List.of("java", "sql"))));
        // Rows 2 and 4 are returned, so not-in includes rows whose tags lack "java".
        assertEquals(List.of(2L, 4L), ids(JsonQueryUtil.buildJsonOpNotInCondition("json", "tags", "java")));
    }

    @Test
    void nestedPathAndArrayElement() {
        // Nested key and first array element are both reached through one path.
        assertEquals(List.of(2L), ids(JsonQueryUtil.buildJsonCondition("json", "$.user.name", "=", "bob")));
        assertEquals(List.of(1L, 3L), ids(JsonQueryUtil.buildJsonCondition("json", "$.tags[0]", "=", "java")));
    }

    @Test
    void quoteInValue() {
        // The doubled quote lets the value O'Hare match row 3.
        assertEquals(List.of(3L), ids(JsonQueryUtil.buildJsonCondition("json", "city", "=", "O'Hare")));
    }
}
