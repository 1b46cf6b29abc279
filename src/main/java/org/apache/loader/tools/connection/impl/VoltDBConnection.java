/*
 * Describes the VoltDB connector type with default id 2. It registers four setting keys (address,
 * port, user, password), and its password key is the same string as the JDBC-style types use. The
 * port help text states an integer range of 1 to 65535; nothing here checks that range.
 */
package org.apache.loader.tools.connection.impl;

import org.apache.loader.tools.connection.ConnectionType;

public class VoltDBConnection extends ConnectionType {
    private static final Long VOLTDB_CONNECTOR_ID = 2l;
    private static final VoltDBConnection connection = new VoltDBConnection();
    public static final String VOLTDB_SERVER_IP = "connection.address";
    public static final String VOLTDB_SERVER_PORT = "connection.port";
    public static final String USER_NAME_KEY = "connection.username";
    public static final String PASSWORD_KEY = "connection.password";

    /**
     * Public, so more instances can be created, yet only the static one from getInstance is
     * registered in DConnection.
     */
    public VoltDBConnection() {
        super(VoltDBConnection.PASSWORD_KEY, VOLTDB_CONNECTOR_ID);
        connectorSet.put(VoltDBConnection.VOLTDB_SERVER_IP, "VoltDB address. \n\t  You can configure multiple server IP addresses and use semicolons (;) to separate them.\n\t  For example: 127.0.0.1;127.0.0.2");
        connectorSet.put(VoltDBConnection.VOLTDB_SERVER_PORT, "VoltDB port. \n\t  Must be Integer. Value range[1, 65535]");
        connectorSet.put(VoltDBConnection.USER_NAME_KEY, "VoltDB user name.\n\t  Enter the username to be used for connecting to the VoltDB.");
        connectorSet.put(VoltDBConnection.PASSWORD_KEY, "VoltDB password.\n\t  Enter the password to be used for connecting to the VoltDB.");
    }

    @Override
    public String getConnectorType() {
        return "voltdb-connector";
    }

    public static VoltDBConnection getInstance() {
        return connection;
    }

}
