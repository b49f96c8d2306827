/*
 * Checks the exact SQL text that MySQLDialect builds for each kind of condition, with no database.
 * It covers how keys become JSON paths, how values are quoted or left bare, how ranges are parsed,
 * and how quotes and backslashes are escaped.
 */
package com.calberel.dialect.impl;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * 这里没有MySQL服务器，MySQL方言按SQL文本检查
 */
class MySQLDialectTest {
    private final MySQLDialect dialect = new MySQLDialect();

    @Test
    void compare() {
        // A bare key gets the "$." prefix; the number 18 stays unquoted.
        assertEquals("json ->> '$.age' > 18", dialect.buildJsonCondition("json", "age", ">", 18));
        // A key that already starts with "$." is used as it is, and the string value is
        // single-quoted.
        assertEquals("json ->> '$.city' <> 'Rome'", dialect.buildJsonCondition("json", "$.city", "<>", "Rome"));
    }

    @Test
    void inAndNotIn() {
        // List items are joined with commas and no spaces, and the numbers stay bare.
        assertEquals("json ->> '$.age' in (17,45)", dialect.buildJsonCondition("json", "age", "in", List.of(17, 45)));
        assertEquals("json ->> '$.city' not in ('Rome','Paris')",
                dialect.buildJsonCondition("json", "city", "not in", List.of("Rome", "Paris")));
    }

    @Test
    void betweenIsExclusiveAllBetweenInclusive() {
        // "9,30" is split at the comma: between uses > and <, while allBetween uses >= and <=.
        assertEquals("json ->> '$.age' > 9 and json ->> '$.age' < 30", dialect.buildJsonBetweenCondition("json", "age", "9,30"));
        assertEquals("json ->> '$.age' >= 9 and json ->> '$.age' <= 30", dialect.buildJsonAllBetweenCondition("json", "age", "9,30"));
        // 边界只能是数字，其他文本不进SQL
        assertThrows(NumberFormatException.class, () -> dialect.buildJsonBetweenCondition("json", "age", "9,thirty"));
        // Bounds are parsed as numbers, so text fails with NumberFormatException before any SQL is
        // built.
        assertThrows(NumberFormatException.class, () -> dialect.buildJsonAllBetweenCondition("json", "age", "nine,30"));
    }

    @Test
    void like() {
        // like and notLike wrap the value in % on both sides.
        assertEquals("json ->> '$.city' like '%ar%'", dialect.buildJsonLikeCondition("json", "city", "ar"));
        assertEquals("json ->> '$.city' not like '%ar%'", dialect.buildJsonNotLikeCondition("json", "city", "ar"));
        // likeRight puts % after the value (R%), likeLeft puts it before (%is); the expected text,
        // spacing included, is compared exactly.
        assertEquals("json ->> '$.city' like'R%'", dialect.buildJsonLikeRightCondition("json", "city", "R"));
        assertEquals("json ->> '$.city' like'%is'", dialect.buildJsonLikeLeftCondition("json", "city", "is"));
    }

    @Test
    void existsAndNull() {
        // exists becomes an is not null test on the extracted value.
        assertEquals("json ->> '$.user' is not null", dialect.buildJsonExistsCondition("json", "user"));
        // An operator with no value, such as "is null", is appended directly after the extracted
        // path.
        assertEquals("json ->> '$.city' is null", dialect.buildJsonCondition("json", "city", "is null"));
    }

    @Test
    void jsonContains() {
        // The value is written as a JSON literal: a string as "java" in double quotes, a list as a
        // JSON array; the path goes in the third argument.
        assertEquals("JSON_CONTAINS(json, '\"java\"', '$.tags')", dialect.buildJsonOpInCondition("json", "tags", "java"));
        assertEquals("JSON_CONTAINS(json, '[\"java\",\"sql\"]', '$.tags')", dialect.buildJsonOpInCondition("json", "$.tags", List.of("java", "sql")));
        // The not-in form puts NOT in front; the number 17 becomes the bare JSON literal 17.
        assertEquals("NOT JSON_CONTAINS(json, '17', '$.ages')", dialect.buildJsonOpNotInCondition("json", "ages", 17));
    }

    @Test
    void nestedPathIsOneJsonPath() {
        // Nested keys and array indexes stay inside one JSON path string.
        assertEquals("json ->> '$.user.name' = 'bob'", dialect.buildJsonCondition("json", "$.user.name", "=", "bob"));
        assertEquals("json ->> '$.tags[0]' = 'java'", dialect.buildJsonCondition("json", "$.tags[0]", "=", "java"));
    }

    @Test
    void quoteInValueIsDoubled() {
        // O'Hare becomes 'O''Hare' in plain values, in like patterns and inside JSON_CONTAINS
        // literals alike.
        assertEquals("json ->> '$.city' = 'O''Hare'", dialect.buildJsonCondition("json", "city", "=", "O'Hare"));
        assertEquals("json ->> '$.city' like '%O''H%'", dialect.buildJsonLikeCondition("json", "city", "O'H"));
        assertEquals("JSON_CONTAINS(json, '\"O''Hare\"', '$.cities')", dialect.buildJsonOpInCondition("json", "cities", "O'Hare"));
        // MySQL默认把反斜杠当转义符：反斜杠也要转义，否则末尾的反斜杠会吃掉结束的引号
        assertEquals("json ->> '$.dir' = 'C:\\\\temp\\\\'", dialect.buildJsonCondition("json", "dir", "=", "C:\\temp\\"));
        // The backslash doubling also applies to like patterns: temp\ becomes %temp\\.
        assertEquals("json ->> '$.dir' like'%temp\\\\'", dialect.buildJsonLikeLeftCondition("json", "dir", "temp\\"));
    }
}
