/*
 * Describes the FTP connector type. One shared instance is built when the class loads. Its
 * constructor gives ConnectionType the password key and the default id, then registers seven
 * setting keys, each with the help text shown to users.
 */
package org.apache.loader.tools.connection.impl;

import org.apache.loader.tools.connection.ConnectionType;

public class FtpConnection extends ConnectionType{
    /**
     * Declared before connection so that it already holds 2 when the constructor runs during class
     * initialization; if declared after, the constructor would pass null.
     */
    private static final Long FTP_CONNECTOR_ID = 2l;
    /**
     * The key strings below are compile-time constants inlined into the constructor, so declaring
     * them after this line does not matter.
     */
    private static final FtpConnection connection = new FtpConnection();
    public static final String FTP_SERVER_IP = "connection.ftpServerIp";
    public static final String FTP_SERVER_PORT = "connection.ftpServerPort";
    public static final String USER_NAME_KEY = "connection.ftpUser";
    public static final String PASSWORD_KEY = "connection.ftpPassword"; 
    public static final String FTP_MODE = "connection.ftpMode";                               // FTP mode  
    public static final String FTP_PROTOCOL = "connection.ftpProtocol";
    public static final String FILENAMEENCODINGTYPE = "connection.fileNameEncodingType";

    /**
     * Public, so further instances can be made, but only the getInstance one is registered in
     * DConnection.
     */
    public FtpConnection(){
        super(FtpConnection.PASSWORD_KEY, FTP_CONNECTOR_ID);
        // The help texts for IP, port, user and password describe semicolon-separated lists whose
        // counts must match the IP count; nothing here checks that.
        connectorSet.put(FtpConnection.FTP_SERVER_IP, "FTP server IP addresses. \n\t  You can configure multiple server IP addresses and use semicolons (;) to separate them.\n\t  For example: 127.0.0.1;127.0.0.2");
        connectorSet.put(FtpConnection.FTP_SERVER_PORT, "FTP server port. \n\t  You can configure multiple server port and use semicolons (;) to separate them.\n\t  For example: 22;22 \n\t  The number of ports must be the same as the number of server IP addresses.");
        connectorSet.put(FtpConnection.USER_NAME_KEY, "FTP server user name.\n\t  You can configure multiple user names, and use semicolons (;) to separate them. \n\t  For example: root;omm \n\t  The number of user names must be the same as the number of server IP addresses.");
        connectorSet.put(FtpConnection.PASSWORD_KEY, "FTP server password.\n\t  You can configure multiple server passwords and use semicolons (;) to separate them. \n\t  For example: ******;****** \n\t  The number of server passwords must be the same as the number of server IP addresses.");
        connectorSet.put(FtpConnection.FTP_MODE, "FTP mode.Active or Passive\n\t");
        connectorSet.put(FtpConnection.FTP_PROTOCOL, "The Explicit method is a legacy compatible implementation where FTPS-aware clients can\n\tinvoke security with an FTPS-aware server without breaking overall FTP functionality \n\twith non-FTPS-aware clients. The Implicit method requires that all clients of the FTPS \n\tserver be aware that SSL is to be used on the session, and thus is incompatible with \n\tnon-FTPS-aware clients.");
        connectorSet.put(FtpConnection.FILENAMEENCODINGTYPE, "The encoding type of the file name or file path name\n\t");
    }

    public static FtpConnection getInstance(){
        return FtpConnection.connection;
    }

    /**
     * This string is what DConnection(String) compares against and what updateConnectorID looks up
     * in its map.
     */
    @Override
    public String getConnectorType() {
        return "ftp-connector";
    }

}
