/*
 * Describes the MySQL connector type: a single instance created at class load through a private
 * constructor, with default id 6. It registers four setting keys (connection string, user,
 * password, JDBC properties), whose key strings are the same as the generic JDBC ones. There is no
 * driver-class key.
 */
package org.apache.loader.tools.connection.impl;

import org.apache.loader.tools.connection.ConnectionType;

public class MySQLConnection extends ConnectionType {
    private static final Long MYSQL_CONNECTOR_ID = 6l;
    public static final String CONN_STRING_KEY = "connection.connectionString";
    public static final String USER_NAME_KEY = "connection.username";
    public static final String PASSWORD_KEY = "connection.password";
    public static final String JDBC_PROP_KEY = "connection.jdbcProperties";
    /**
     * Declared after MYSQL_CONNECTOR_ID so that the id already holds 6 when the constructor passes
     * it to ConnectionType.
     */
    private static final MySQLConnection connection = new MySQLConnection();

    private MySQLConnection() {
        super(MySQLConnection.PASSWORD_KEY, MYSQL_CONNECTOR_ID);
        connectorSet.put(MySQLConnection.CONN_STRING_KEY, "MySQL JDBC Connection String. \n\t  Enter the value of JDBC connection string to be used by this connector for creating connections.");
        connectorSet.put(MySQLConnection.USER_NAME_KEY, "User name. \n\t  Enter the username to be used for connecting to the database");
        connectorSet.put(MySQLConnection.PASSWORD_KEY, "Password \n\t  Enter the password to be used for connecting to the database");
        connectorSet.put(MySQLConnection.JDBC_PROP_KEY, "MySQL JDBC Connection Properties \n\t  Enter any MySQL JDBC properties that should be supplied during the creation of connection");
    }

    public static MySQLConnection getInstance() {
        return connection;
    }

    @Override
    public String getConnectorType() {
        return "mysql-fastpath-connector";
    }

}
