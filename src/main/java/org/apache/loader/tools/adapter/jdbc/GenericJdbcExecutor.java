/*
 * Holds one JDBC connection, opened in the constructor, and runs statements on it until close is
 * called. getQueryColumns runs a query only to read its result metadata and appends one ColumnInfo
 * per result column to a list the caller passes in. executeUpdate runs a statement that returns no
 * rows. Each method makes its own statement and closes it in a finally block. SQL failures are
 * logged and rethrown as LoadException with a connector error code.
 */
package org.apache.loader.tools.adapter.jdbc;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.loader.tools.adapter.LoaderAdapterError;
import org.apache.loader.tools.utils.LoadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericJdbcExecutor implements Closeable {
    private static final Logger LOG = LoggerFactory.getLogger(GenericJdbcExecutor.class);
    private Connection connection;

    /**
     * Loads the driver class by name and then connects. The connection field is set only on
     * success, because every failure path throws, so a built object always has a connection.
     */
    public GenericJdbcExecutor(String driver, String url, String username, String password) {
        LOG.debug("Get jdbc executor: [{}] [{}] [{}] [******]", driver, url, username);
        try {
            Class.forName(driver);
            connection = DriverManager.getConnection(url, username, password);
            LOG.debug("New Connection Success by  [{}] [{}] [******]", url, username);
        } catch (ClassNotFoundException e) {
            LOG.error("Get connection failed: driver=" + driver + ", url=" + url + ", user=" + username);
            throw new LoadException(LoaderAdapterError.GENERIC_JDBC_CONNECTOR_0000, driver, e);
        } catch( NoClassDefFoundError e ) {
            LOG.error("Get connection failed: driver=" + driver + ", url=" + url + ", user=" + username);
            throw new LoadException(LoaderAdapterError.GENERIC_JDBC_CONNECTOR_0000, driver, e);
        } catch (SQLException e) {
            LOG.error("Get connection failed: driver=" + driver + ", url=" + url + ", user=" + username);
            throw new LoadException(LoaderAdapterError.GENERIC_JDBC_CONNECTOR_0001, e);
        }
    }

    /**
     * Close result set list.
     *
     * @param resultSets
     */
    private void closeResultSets(ResultSet... resultSets) {
        if (resultSets == null) {
            return;
        }

        for (ResultSet rs : resultSets) {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    LOG.error("Exception during closing result set", ex);
                }
            }
        }
    }

    /**
     * Close statement list
     *
     * @param stmts
     */
    private void closeStatements(Statement... stmts) {
        if (stmts == null) {
            return;
        }
        for (Statement stmt : stmts) {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    LOG.error("Exception during closing statement", ex);
                }
            }
        }
    }

    /**
     * Get column list from query string
     *
     * @param query
     * @param columnList
     */
    public void getQueryColumns(String query, List<ColumnInfo> columnList) {
        Statement statement = null;
        ResultSet rs = null;
        try {
            // The whole query is executed here, so any rows it returns are read by the database
            // even though only the metadata is used.
            statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            rs = statement.executeQuery(query);
            ResultSetMetaData rsmd = rs.getMetaData();
            int count = rsmd.getColumnCount();
            // JDBC column indexes start at 1, hence i + 1. Names are upper-cased, and columns are
            // added in result order after any entries the list already holds.
            for (int i = 0; i < count; ++i) {
                columnList.add(new ColumnInfo(
                        rsmd.getColumnName(i + 1).toUpperCase(),
                        rsmd.getColumnType(i + 1),
                        rsmd.getColumnDisplaySize(i + 1)));
            }
        } catch (SQLException e) {
            LOG.error("Execute Sql[{}] failure.", query);
            throw new LoadException(LoaderAdapterError.GENERIC_JDBC_CONNECTOR_0003, e);
        } finally {
            closeResultSets(rs);
            closeStatements(statement);
        }
    }

    /**
     * Execute an UPDATE statement in JDBC
     *
     * @param sql
     */
    public void executeUpdate(String sql) {
        // The number of affected rows is discarded.
        Statement statement = null;
        try {
            statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            statement.executeUpdate(sql);
        } catch (SQLException e) {
            LOG.error("Execute Sql[{}] failure.", sql);
            LOG.error("Exception: ", e);
            throw new LoadException(LoaderAdapterError.GENERIC_JDBC_CONNECTOR_0002, e);
        } finally {
            closeStatements(statement);
        }
    }

    /**
     * A failure while closing is logged as a warning and not rethrown.
     */
    @Override public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            LOG.warn("Close connection catch an exception: ", e);
        }
    }
}
