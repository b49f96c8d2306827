/*
 * Checks that the two JsonQueryUtil classes, in com.calberel.util and
 * com.calberel.mybatis.json.util, build identical SQL for every kind of condition, and that both
 * give the same results for column names and the @JsonField helpers. Both pick up the
 * application's DataSource, so they are compared under the PostgreSQL dialect.
 */
package com.calberel.util;

import com.calberel.testapp.TestApplication;
import com.calberel.testapp.User;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 主版本的构建方法在PostgreSQLDialectTest里逐个执行过；这里检查保留的另一个版本与它一致
 */
@SpringBootTest(classes = TestApplication.class)
class JsonQueryUtilTest {
    /**
     * Every condition here targets the same JSON column, so only the key, operator and value vary
     * between the two classes.
     */
    private static final String COLUMN = "json";

    @Test
    void keptCopyBuildsEachConditionThroughTheSameDialect() {
        // Ranges are compared in their exclusive and inclusive forms.
        assertEquals(JsonQueryUtil.buildJsonBetweenCondition(COLUMN, "age", "9,30"),
                com.calberel.mybatis.json.util.JsonQueryUtil.buildJsonBetweenCondition(COLUMN, "age", "9,30"));
        assertEquals(JsonQueryUtil.buildJsonAllBetweenCondition(COLUMN, "age", "9,30"),
                com.calberel.mybatis.json.util.JsonQueryUtil.buildJsonAllBetweenCondition(COLUMN, "age", "9,30"));
        // The form with an operator and no value.
        assertEquals(JsonQueryUtil.buildJsonCondition(COLUMN, "city", "is null"),
                com.calberel.mybatis.json.util.JsonQueryUtil.buildJsonCondition(COLUMN, "city", "is null"));
        // A list value, which both must expand into the same in list.
        assertEquals(JsonQueryUtil.buildJsonCondition(COLUMN, "age", "in", List.of(17, 45)),
                com.calberel.mybatis.json.util.JsonQueryUtil.buildJsonCondition(COLUMN, "age", "in", List.of(17, 45)));
        // JSON containment and its negated form.
        assertEquals(JsonQueryUtil.buildJsonOpInCondition(COLUMN, "tags", "java"),
                com.calberel.mybatis.json.util.JsonQueryUtil.buildJsonOpInCondition(COLUMN, "tags", "java"));
        assertEquals(JsonQueryUtil.buildJsonOpNotInCondition(COLUMN, "tags", "java"),
                com.calberel.mybatis.json.util.JsonQueryUtil.buildJsonOpNotInCondition(COLUMN, "tags", "java"));
        // All four like forms, since each places % differently.
        assertEquals(JsonQueryUtil.buildJsonLikeCondition(COLUMN, "city", "ar"),
                com.calberel.mybatis.json.util.JsonQueryUtil.buildJsonLikeCondition(COLUMN, "city", "ar"));
        assertEquals(JsonQueryUtil.buildJsonNotLikeCondition(COLUMN, "city", "ar"),
                com.calberel.mybatis.json.util.JsonQueryUtil.buildJsonNotLikeCondition(COLUMN, "city", "ar"));
        assertEquals(JsonQueryUtil.buildJsonLikeRightCondition(COLUMN, "city", "R"),
                com.calberel.mybatis.json.util.JsonQueryUtil.buildJsonLikeRightCondition(COLUMN, "city", "R"));
        assertEquals(JsonQueryUtil.buildJsonLikeLeftCondition(COLUMN, "city", "is"),
                com.calberel.mybatis.json.util.JsonQueryUtil.buildJsonLikeLeftCondition(COLUMN, "city", "is"));
        // Key-existence test.
        assertEquals(JsonQueryUtil.buildJsonExistsCondition(COLUMN, "user"),
                com.calberel.mybatis.json.util.JsonQueryUtil.buildJsonExistsCondition(COLUMN, "user"));
    }

    @Test
    void columnNameAndJsonFieldAnnotation() throws NoSuchFieldException {
        Field city = User.class.getDeclaredField("city");
        Field name = User.class.getDeclaredField("name");
        // The column name comes from the getter's property name: User::getExtInfo gives "extInfo",
        // not a snake_case name.
        assertEquals("extInfo", JsonQueryUtil.getColumnName(User::getExtInfo));
        // Only fields carrying @JsonField count: city does, name does not.
        assertTrue(JsonQueryUtil.isJsonField(city));
        assertFalse(JsonQueryUtil.isJsonField(name));
        assertNotNull(JsonQueryUtil.getJsonFieldAnnotation(city));
        assertNull(JsonQueryUtil.getJsonFieldAnnotation(name));
        // A null field gives null instead of throwing.
        assertNull(JsonQueryUtil.getJsonFieldAnnotation(null));

        assertEquals("extInfo", com.calberel.mybatis.json.util.JsonQueryUtil.getColumnName(User::getExtInfo));
        assertTrue(com.calberel.mybatis.json.util.JsonQueryUtil.isJsonField(city));
        // The class in the other package also answers false for a null field.
        assertFalse(com.calberel.mybatis.json.util.JsonQueryUtil.isJsonField(null));
        assertNotNull(com.calberel.mybatis.json.util.JsonQueryUtil.getJsonFieldAnnotation(city));
        assertNull(com.calberel.mybatis.json.util.JsonQueryUtil.getJsonFieldAnnotation(name));
    }
}
