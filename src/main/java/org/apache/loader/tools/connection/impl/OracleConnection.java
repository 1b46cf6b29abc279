/*
 * Describes the Oracle connector type: a single instance from a private constructor with default
 * id 7. It registers four setting keys (connection string, user, password, JDBC properties) using
 * the same key strings as the MySQL and generic JDBC types, without a driver-class key.
 */
package org.apache.loader.tools.connection.impl;

import org.apache.loader.tools.connection.ConnectionType;

public class OracleConnection extends ConnectionType {
    private static final Long ORACLE_CONNECTOR_ID = 7l;
    public static final String CONN_STRING_KEY = "connection.connectionString";
    public static final String USER_NAME_KEY = "connection.username";
    public static final String PASSWORD_KEY = "connection.password";
    public static final String JDBC_PROP_KEY = "connection.jdbcProperties";
    /**
     * Placed after ORACLE_CONNECTOR_ID, which the constructor reads during class initialization
     * and would find null if declared later.
     */
    private static final OracleConnection connection = new OracleConnection();

    private OracleConnection() {
        super(OracleConnection.PASSWORD_KEY, ORACLE_CONNECTOR_ID);
        connectorSet.put(OracleConnection.CONN_STRING_KEY, "Oracle Connection String. \n\t  Enter the value of JDBC connection string to be used by this connector for creating connections.");
        connectorSet.put(OracleConnection.USER_NAME_KEY, "User name. \n\t  Enter the username to be used for connecting to the database");
        connectorSet.put(OracleConnection.PASSWORD_KEY, "Password \n\t  Enter the password to be used for connecting to the database");
        connectorSet.put(OracleConnection.JDBC_PROP_KEY, "JDBC Connection Properties \n\t  Enter any Oracle properties that should be supplied during the creation of connection");
    }

    public static OracleConnection getInstance() {
        return connection;
    }

    @Override
    public String getConnectorType() {
        return "oracle-connector";
    }

}
