/*
 * Picks a DbDialect for a DataSource by reading the database product name from JDBC metadata,
 * lowercasing it and matching it against the registered keys. A match is kept in a cache keyed by
 * the full product name. Any failure or miss falls back to a new MySQLDialect.
 */
package com.calberel.dialect;

import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.calberel.dialect.impl.MySQLDialect;
import com.calberel.dialect.impl.PostgreSQLDialect;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class DbDialectFactory {
    /**
     * Maps a product name to its dialect; it is filled only on a mapping hit, so a miss is looked
     * up again on every call.
     */
    private static final Map<String, DbDialect> DIALECT_CACHE = new ConcurrentHashMap<>();
    private static final Map<String, DbDialect> DIALECT_MAPPING = new HashMap<>();

    static {
        // 注册默认方言
        DIALECT_MAPPING.put("mysql", new MySQLDialect());
        DIALECT_MAPPING.put("postgresql", new PostgreSQLDialect());
    }

    public static DbDialect getDialect(DataSource dataSource) {
        if (dataSource == null) {
            return new MySQLDialect();
        }

        if (dataSource instanceof AbstractRoutingDataSource) {
            try {
                // Only the resolved default target is inspected, not the target the routing key
                // would pick at runtime.
                dataSource = ((AbstractRoutingDataSource) dataSource).getResolvedDefaultDataSource();
            } catch (Exception e) {
                return new MySQLDialect();
            }
        }

        // A connection is borrowed before the cache lookup, so every call opens one.
        String dbProductName = getDbProductName(dataSource);
        if (StringUtils.isBlank(dbProductName)) {
            return new MySQLDialect();
        }

        dbProductName = dbProductName.toLowerCase();
        DbDialect dialect = DIALECT_CACHE.get(dbProductName);
        if (dialect != null) {
            return dialect;
        }
        //构建缓存
        for (Map.Entry<String, DbDialect> entry : DIALECT_MAPPING.entrySet()) {
            // This is a substring test: a product name of PostgreSQL lowercases to postgresql and
            // hits that key.
            if (dbProductName.contains(entry.getKey())) {
                dialect = entry.getValue();
                DIALECT_CACHE.put(dbProductName, dialect);
                return dialect;
            }
        }

        // 默认使用MySQL方言
        return new MySQLDialect();
    }

    private static String getDbProductName(DataSource dataSource) {
        try {
            try (Connection connection = dataSource.getConnection()) {
                DatabaseMetaData metaData = connection.getMetaData();
                return metaData.getDatabaseProductName();
            }
        } catch (SQLException e) {
            return null;
        }
    }

    public static void registerDialect(String dbType, DbDialect dialect) {
        // Keys are lowercased to match the lowercased product name; names already in the cache
        // keep their old dialect.
        DIALECT_MAPPING.put(dbType.toLowerCase(), dialect);
    }

}
