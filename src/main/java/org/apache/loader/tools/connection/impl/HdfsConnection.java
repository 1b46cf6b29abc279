/*
 * HDFS connector type with default id 3, one shared instance and no setting keys; null is passed
 * as its password key.
 */
package org.apache.loader.tools.connection.impl;

import org.apache.loader.tools.connection.ConnectionType;

public class HdfsConnection extends ConnectionType{
    private static final Long HDFS_CONNECTOR_ID = 3l;
    private static final HdfsConnection connection = new HdfsConnection();

    public HdfsConnection(){
        super(null, HDFS_CONNECTOR_ID);
    }

    public static HdfsConnection getInstance(){
        return HdfsConnection.connection;
    }

    @Override
    public String getConnectorType() {
        return "hdfs-connector";
    }

}
