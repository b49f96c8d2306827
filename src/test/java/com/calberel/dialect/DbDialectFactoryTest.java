/*
 * Checks how DbDialectFactory picks a dialect from a DataSource. It reads the database product
 * name through JDBC metadata, falls back to MySQL on null, unknown or unreachable sources, judges
 * a routing source by its default target, and matches dialects registered by product name. Fake
 * data sources are built from dynamic proxies.
 */
package com.calberel.dialect;

import com.calberel.dialect.impl.MySQLDialect;
import com.calberel.dialect.impl.PostgreSQLDialect;
import com.calberel.testapp.TestApplication;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

import javax.sql.DataSource;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

@SpringBootTest(classes = TestApplication.class)
class DbDialectFactoryTest {
    @Autowired
    DataSource dataSource;

    @Test
    void postgreSQLDataSourceGivesPostgreSQLDialect() {
        // The test DataSource is PostgreSQL; the proxy that reports "MySQL" must give the MySQL
        // dialect.
        assertInstanceOf(PostgreSQLDialect.class, DbDialectFactory.getDialect(dataSource));
        assertInstanceOf(MySQLDialect.class, DbDialectFactory.getDialect(product("MySQL")));
    }

    @Test
    void fallsBackToMySQLDialect() {
        // A null source gets the fallback instead of an exception.
        assertInstanceOf(MySQLDialect.class, DbDialectFactory.getDialect(null));
        // An unknown product name also gets the MySQL fallback.
        assertInstanceOf(MySQLDialect.class, DbDialectFactory.getDialect(product("SQLite")));
        // Nothing listens on port 1, so the connection fails; the factory must fall back rather
        // than throw.
        assertInstanceOf(MySQLDialect.class, DbDialectFactory.getDialect(new DriverManagerDataSource("jdbc:postgresql://localhost:1/none")));
    }

    @Test
    void routingDataSourceIsJudgedByItsDefault() {
        // A null lookup key makes Spring's routing source use its default target, which is the
        // PostgreSQL source set below.
        AbstractRoutingDataSource routing = new AbstractRoutingDataSource() {
            @Override
            protected Object determineCurrentLookupKey() {
                return null;
            }
        };
        // Spring's afterPropertiesSet rejects a null target map, so an empty one is required.
        routing.setTargetDataSources(Map.of());
        routing.setDefaultTargetDataSource(dataSource);
        // Resolves the default target; without this call the routing source has no target to hand
        // out.
        routing.afterPropertiesSet();
        assertInstanceOf(PostgreSQLDialect.class, DbDialectFactory.getDialect(routing));
    }

    @Test
    void registeredDialectIsChosenByProductName() {
        DbDialect dialect = new PostgreSQLDialect();
        // Registration is static, so it stays in effect for later tests in the same JVM.
        DbDialectFactory.registerDialect("FakeDB", dialect);
        // The reported name "FakeDB Server" is not equal to the key "FakeDB", so the lookup does
        // not require an exact match.
        assertSame(dialect, DbDialectFactory.getDialect(product("FakeDB Server")));
    }

    /** 只回答数据库产品名的JDBC DataSource */
    private static DataSource product(String name) {
        // Chains three proxies: getConnection returns the Connection, its getMetaData returns the
        // metadata, and getDatabaseProductName returns name.
        return answering(DataSource.class, "getConnection",
                answering(Connection.class, "getMetaData", answering(DatabaseMetaData.class, "getDatabaseProductName", name)));
    }

    @SuppressWarnings("unchecked")
    private static <T> T answering(Class<T> type, String method, Object result) {
        // Every method other than the named one answers null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, m, args) -> m.getName().equals(method) ? result : null);
    }
}
