/*
 * Defines one connection to be loaded: a name and an id chosen by the caller, one shared connector
 * type, and the settings gathered for this connection. The connector types are singletons
 * registered in a static set. A constructor picks a type by its type string or by its current
 * connector id. saveValue hands each key and value to that type, which writes into this
 * connection's own connectorPart map. updateConnectorID changes ids on the shared singletons, so
 * an id lookup made before it and one made after it can resolve to different types.
 */
package org.apache.loader.tools.connection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.loader.tools.connection.impl.FtpConnection;
import org.apache.loader.tools.connection.impl.HdfsConnection;
import org.apache.loader.tools.connection.impl.JdbcConnection;
import org.apache.loader.tools.connection.impl.MySQLConnection;
import org.apache.loader.tools.connection.impl.OracleConnection;
import org.apache.loader.tools.connection.impl.OraclePartitionConnection;
import org.apache.loader.tools.connection.impl.SftpConnection;
import org.apache.loader.tools.connection.impl.VoltDBConnection;
import org.apache.loader.tools.utils.LoadException;
import org.apache.loader.tools.utils.LoadSqoopError;

/**
 * 连接定义
 *
 */
public class DConnection{
    private String connectionName;
    private Long connectionId;
    private final ConnectionType connType;
    /**
     * Holds the singleton of each type, so an id set through updateConnectorID is seen by every
     * DConnection built on those instances; as a HashSet, its iteration order is not fixed.
     */
    private static final Set<ConnectionType> connectionSet = new HashSet<ConnectionType>();
    static{
        connectionSet.add(SftpConnection.getInstance());
        connectionSet.add(FtpConnection.getInstance());
        connectionSet.add(HdfsConnection.getInstance());
        connectionSet.add(JdbcConnection.getInstance());
        connectionSet.add(VoltDBConnection.getInstance());
        connectionSet.add(MySQLConnection.getInstance());
        connectionSet.add(OracleConnection.getInstance());
        connectionSet.add(OraclePartitionConnection.getInstance());
    }

    /**
     * Settings of this connection only, filled solely through saveValue; getConnectorValue returns
     * this same live map, not a copy.
     */
    private final Map<String, String> connectorPart = new HashMap<String, String>();

    /**
     * Any instance is accepted, but updateConnectorID only changes the ids of the instances held in
     * connectionSet.
     */
    public DConnection(ConnectionType connType){
        this.connType = connType;
    }

    /**
     * Matches by exact, case-sensitive equals on getConnectorType, so "hdfs-connector" resolves to
     * the HdfsConnection singleton; a null or unknown name matches nothing and ends in
     * LoadException.
     */
    public DConnection(String connType){
        for (ConnectionType type : connectionSet) {
            if(type.getConnectorType().equals(connType)){
                this.connType = type;
                return;
            }
        }
        throw new LoadException(LoadSqoopError.UNSUPPORT_CONNECTION_TYPE,"Input type: "+connType);
    }

    /**
     * Matches against each type's current connector id, which updateConnectorID may have replaced.
     */
    public DConnection(Long connType){
        // Long.equals compares values, so a boxed 3L matches a type whose id is 3 even when the
        // two Long objects differ.
        for (ConnectionType type : connectionSet) {
            if(type.getConnectorId().equals(connType)){
                this.connType = type;
                return;
            }
        }
        throw new LoadException(LoadSqoopError.UNSUPPORT_CONNECTION_TYPE,"Input type: "+connType);
    }

    public void setConnectionName(String connectionName){
        this.connectionName = connectionName;
    }

    public String getConnectionName(){
        return this.connectionName;
    }

    public void setConnectionId(Long connectionId){
        this.connectionId = connectionId;
    }

    public Long getConnectionId(){
        return this.connectionId;
    }

    public Long getConnectorId(){
        return connType.getConnectorId();
    }

    public String getConnectionType(){
        return connType.getConnectorType();
    }

    public ArrayList<String> getHelpMsg(){
        return connType.getHelpMsg();
    }

    public Map<String, String> getConnectorValue(){
        return this.connectorPart;
    }

    /**
     * A null argument leaves connectorPart unchanged. Only the object's own entries are read,
     * since Properties.entrySet leaves out its defaults. A key or value that is not a String fails
     * the cast with ClassCastException.
     */
    public void saveValue(Properties properties){
        if(properties == null){
            return;
        }
        Set<Map.Entry<Object, Object>> set = properties.entrySet();
        for (Map.Entry<Object, Object> entry : set) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            saveValue(key, value);
        }
    }

    /**
     * Delegates to the connection type, passing this instance's map, so how a key is stored is
     * decided by ConnectionType.saveValue.
     */
    public void saveValue(String key, String value){
        connType.saveValue(key, value, connectorPart);
    }

    @Override
    public String toString(){
        // For id 5 and name "src" this yields "5#src:" followed by the type's toString; an unset
        // id or name appears as "null".
        StringBuffer sb = new StringBuffer();
        sb.append(connectionId).append("#").append(connectionName).append(":").append(connType);
        return sb.toString();
    }

    /**
     * Static and applied to the shared singletons. A type whose string is absent keeps its id, and
     * a key mapped to null sets that type's id to null. With {"hdfs-connector": 12L}, HDFS goes
     * from 3 to 12, after which new DConnection(12L) resolves to HDFS and new DConnection(3L)
     * throws.
     */
    public static void updateConnectorID(Map<String, Long> idMap){
        for (ConnectionType connection : connectionSet) {
            String strType = connection.getConnectorType();
            if(!idMap.containsKey(strType)){
                continue;
            }
            connection.setConnectorId(idMap.get(strType));
        }
    }

    /**
     * Builds a new list on each call, with one entry per registered type, in HashSet iteration
     * order.
     */
    public static ArrayList<String> getSupportType(){
        ArrayList<String> supports = new ArrayList<String>();
        for (ConnectionType type : connectionSet) {
            supports.add(type.getConnectorType());
        }
        return supports;
    }
}
