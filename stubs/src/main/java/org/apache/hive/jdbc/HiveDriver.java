/*
 * Stand-in for the Hive JDBC driver (Hive's server and ZooKeeper can't run here): accepts the
 * jdbc:hive2:// URLs of the loader tools and hands every statement to an embedded H2 database, so
 * statements run in H2's SQL. There is one database file per ZooKeeper quorum, in the folder named
 * by the system property hive.standin.dir (default: hive-standin under java.io.tmpdir), so that
 * separate tool runs see the same tables.
 */
package org.apache.hive.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class HiveDriver implements Driver {
    private static final String URL_PREFIX = "jdbc:hive2://";
    public static final String DIR_PROPERTY = "hive.standin.dir";

    static {
        try {
            DriverManager.registerDriver(new HiveDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The H2 URL of the database that stands in for the Hive behind this jdbc:hive2:// URL. */
    public static String h2Url(String hiveUrl) {
        String rest = hiveUrl.substring(URL_PREFIX.length());
        int end = rest.indexOf('/');
        String quorum = end < 0 ? rest : rest.substring(0, end);
        File dir = new File(System.getProperty(DIR_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "hive-standin").getPath()));
        return "jdbc:h2:" + new File(dir, "hive_" + quorum.replaceAll("[^A-Za-z0-9]", "_")).getAbsolutePath();
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        return new org.h2.Driver().connect(h2Url(url), new Properties());
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
