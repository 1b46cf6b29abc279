/*
 * Describes the SFTP connector type: a single instance from a private constructor with default id
 * 1. It registers four setting keys (server IP, port, user, password) under SFTP-specific names.
 * Their help texts describe semicolon-separated lists whose entry counts match the number of IP
 * addresses.
 */
package org.apache.loader.tools.connection.impl;

import org.apache.loader.tools.connection.ConnectionType;

public class SftpConnection extends ConnectionType {
    /**
     * Must precede connection, because the constructor runs during class initialization and reads
     * this value as the default connector id.
     */
    private static final Long SFTP_CONNECTOR_ID = 1l;
    /**
     * The key constants declared after this line are compile-time strings inlined into the
     * constructor, so their later position does not leave them null.
     */
    private static final SftpConnection connection = new SftpConnection();
    public static final String SFTP_SERVER_IP = "connection.sftpServerIp";
    public static final String SFTP_SERVER_PORT = "connection.sftpServerPort";
    public static final String USER_NAME_KEY = "connection.sftpUser";
    public static final String PASSWORD_KEY = "connection.sftpPassword";

    private SftpConnection() {
        super(SftpConnection.PASSWORD_KEY, SFTP_CONNECTOR_ID);
        connectorSet.put(SftpConnection.SFTP_SERVER_IP, "SFTP server IP addresses. \n\t  You can configure multiple server IP addresses and use semicolons (;) to separate them.\n\t  For example: 127.0.0.1;127.0.0.2");
        connectorSet.put(SftpConnection.SFTP_SERVER_PORT, "SFTP server port. \n\t  You can configure multiple server port and use semicolons (;) to separate them.\n\t  For example: 22;22 \n\t  The number of ports must be the same as the number of server IP addresses.");
        connectorSet.put(SftpConnection.USER_NAME_KEY, "SFTP server user name.\n\t  You can configure multiple user names, and use semicolons (;) to separate them. \n\t  For example: root;omm \n\t  The number of user names must be the same as the number of server IP addresses.");
        connectorSet.put(SftpConnection.PASSWORD_KEY, "SFTP server password.\n\t  You can configure multiple server passwords and use semicolons (;) to separate them. \n\t  For example: ******;****** \n\t  The number of server passwords must be the same as the number of server IP addresses.");
    }

    public static SftpConnection getInstance() {
        return connection;
    }

    @Override
    public String getConnectorType() {
        // Name matched by DConnection(String) and used as the key in updateConnectorID's map.
        return "sftp-connector";
    }

}
