/*
 * Describes the Oracle partition connector type: a single instance from a private constructor with
 * default id 8. It registers five setting keys, including a driver-class key whose string,
 * "connection.jdbcDriver", is the same as the generic JDBC driver key. The remaining four keys
 * match those of OracleConnection, so the two types take the same setting names but carry their
 * own help texts.
 */
package org.apache.loader.tools.connection.impl;

import org.apache.loader.tools.connection.ConnectionType;

public class OraclePartitionConnection extends ConnectionType {
    private static final Long ORACLE_PARTITION_CONNECTOR_ID = 8l;
    public static final String ORACLE_PARTITION_DRIVER_KEY = "connection.jdbcDriver";
    public static final String CONN_STRING_KEY = "connection.connectionString";
    public static final String USER_NAME_KEY = "connection.username";
    public static final String PASSWORD_KEY = "connection.password";
    public static final String JDBC_PROP_KEY = "connection.jdbcProperties";
    /**
     * Initialized after the id constant because the constructor passes
     * ORACLE_PARTITION_CONNECTOR_ID to ConnectionType while the class is being initialized.
     */
    private static final OraclePartitionConnection connection = new OraclePartitionConnection();

    private OraclePartitionConnection() {
        super(OraclePartitionConnection.PASSWORD_KEY, ORACLE_PARTITION_CONNECTOR_ID);
        connectorSet.put(OraclePartitionConnection.ORACLE_PARTITION_DRIVER_KEY, "Oracle Driver Class. \n\t  Enter the fully qualified class name of the Oracle driver that will be used for establishing this connection.");
        connectorSet.put(OraclePartitionConnection.CONN_STRING_KEY, "Oracle JDBC Connection String. \n\t  Enter the value of JDBC connection string to be used by this connector for creating connections.");
        connectorSet.put(OraclePartitionConnection.USER_NAME_KEY, "User name. \n\t  Enter the username to be used for connecting to the database");
        connectorSet.put(OraclePartitionConnection.PASSWORD_KEY, "Password \n\t  Enter the password to be used for connecting to the database");
        connectorSet.put(OraclePartitionConnection.JDBC_PROP_KEY, "Oracle JDBC Connection Properties \n\t  Enter any Oracle JDBC properties that should be supplied during the creation of connection");
    }

    @Override
    public String getConnectorType() {
        // Distinguishes this type from "oracle-connector" when DConnection resolves a type by
        // name.
        return "oracle-partition-connector";
    }

    public static OraclePartitionConnection getInstance() {
        return connection;
    }

}
