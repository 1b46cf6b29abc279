/*
 * Describes the generic JDBC connector type. A private constructor allows only the single instance
 * created at class load. It passes the password key and default id 4 to ConnectionType, then
 * registers five setting keys (driver class, connection string, user, password, JDBC properties)
 * with their help texts.
 */
package org.apache.loader.tools.connection.impl;

import org.apache.loader.tools.connection.ConnectionType;

public class JdbcConnection extends ConnectionType{
    /**
     * Must stay declared above connection, which reads it while the class initializes.
     */
    private static final Long JDBC_CONNECTOR_ID = 4l;
    private static final JdbcConnection connection = new JdbcConnection();
    public static final String JDBC_DRIVER_KEY = "connection.jdbcDriver";
    public static final String CONN_STRING_KEY = "connection.connectionString";
    public static final String USER_NAME_KEY = "connection.username";
    public static final String PASSWORD_KEY = "connection.password";
    public static final String JDBC_PROP_KEY = "connection.jdbcProperties";

    private JdbcConnection(){
        super(JdbcConnection.PASSWORD_KEY, JDBC_CONNECTOR_ID);
        connectorSet.put(JdbcConnection.JDBC_DRIVER_KEY, "JDBC Driver Class. \n\t  Enter the fully qualified class name of the JDBC driver that will be used for establishing this connection.");  
        connectorSet.put(JdbcConnection.CONN_STRING_KEY, "JDBC Connection String. \n\t  Enter the value of JDBC connection string to be used by this connector for creating connections.");
        connectorSet.put(JdbcConnection.USER_NAME_KEY, "User name. \n\t  Enter the username to be used for connecting to the database");
        connectorSet.put(JdbcConnection.PASSWORD_KEY, "Password \n\t  Enter the password to be used for connecting to the database");
        connectorSet.put(JdbcConnection.JDBC_PROP_KEY, "JDBC Connection Properties \n\t  Enter any JDBC properties that should be supplied during the creation of connection");    
    }

    public static JdbcConnection getInstance(){
        return JdbcConnection.connection;
    }

    @Override
    public String getConnectorType() {
        // Lookup name used by DConnection(String) and the key read by updateConnectorID.
        return "generic-jdbc-connector";
    }

}
