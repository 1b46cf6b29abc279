/*
 * Talks to the Sqoop server on behalf of the tool. It looks up connections by name, turns a server
 * connection into a DConnection, and creates, updates or deletes server connections from a
 * DConnection's connector values. initialize must run first, since it fetches the SqoopClient that
 * every other method uses and passes the server's connector name-to-id map to DConnection.
 * setValue (when writing) and connValueCheck (when comparing) convert string values to each
 * input's type by the same rules, so an update is skipped when every supplied value already
 * matches the server. Server calls that throw, and responses with status UNACCEPTABLE, become
 * LoadExceptions.
 */
package org.apache.loader.tools.connection;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.loader.tools.utils.LoadException;
import org.apache.loader.tools.utils.LoadSqoopError;
import org.apache.loader.tools.utils.SqoopClientManager;
import org.apache.sqoop.client.SqoopClient;
import org.apache.sqoop.model.MConnection;
import org.apache.sqoop.model.MConnectionForms;
import org.apache.sqoop.model.MConnector;
import org.apache.sqoop.model.MForm;
import org.apache.sqoop.model.MInput;
import org.apache.sqoop.validation.Status;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionHandler {

	private static final Logger LOG = LoggerFactory
			.getLogger(ConnectionHandler.class);

	private static final ConnectionHandler handler = new ConnectionHandler();

	/**
	 * Returned by getIDByName when no connection has the requested name.
	 */
	public static final Long INVALID_CONNECTION_ID=-1L;
	
	/**
	 * Null until initialize runs.
	 */
	private SqoopClient sqoopClient=null;
	
	private ConnectionHandler() {

	}

	public static ConnectionHandler getInstance() {
		return handler;
	}

	public void initialize(){
		sqoopClient = SqoopClientManager.getInstance().getSqoopClient();
		
		HashMap<String, Long> idMap = new HashMap<String, Long>();
		Collection<MConnector> connectors = sqoopClient.getConnectors();
		for (MConnector connector : connectors) {
			// Keyed by connector unique name, with each connector's persistence id as the value.
			idMap.put(connector.getUniqueName(), connector.getPersistenceId());
		}
		DConnection.updateConnectorID(idMap);
	}
	
	/**
	 * Fetches the whole connection list from the server on each call and returns the id of the
	 * first connection whose name equals connName exactly (case-sensitive).
	 */
	public Long getIDByName(String connName){
		List<MConnection> connList = sqoopClient.getConnections();
		for(MConnection conn:connList){
			if(StringUtils.equals(connName, conn.getName())){
				return conn.getPersistenceId();
			}
		}
		LOG.warn("Connection[{}] not found.",connName);
		return INVALID_CONNECTION_ID;
	}
	
	/**
	 * Copies the connector id, connection id, name and every non-null connector input value into a
	 * new DConnection. Each value is turned into a string with String.valueOf; null inputs are
	 * skipped rather than stored.
	 */
	private DConnection saveConnection(MConnection mConn){
		DConnection dConn=new DConnection(mConn.getConnectorId());
		dConn.setConnectionId(mConn.getPersistenceId());
		dConn.setConnectionName(mConn.getName());
		
		MConnectionForms conForms = mConn.getConnectorPart();
		for(MForm form: conForms.getForms()){
			for(MInput<?> input: form.getInputs()){
				if(input.getValue()==null){
					continue;
				}
				dConn.saveValue(input.getName(), String.valueOf(input.getValue()));
			}
		}
		return dConn;
	}
	
	/**
	 * Same name lookup as getIDByName, but returns the converted connection, or null when none
	 * matches.
	 */
	public DConnection getConnection(String connName) {
		List<MConnection> connList = sqoopClient.getConnections();
		for(MConnection conn:connList){
			if(StringUtils.equals(connName, conn.getName())){
				return saveConnection(conn);
			}
		}
		LOG.warn("Connection[{}] not found.",connName);
		return null;
	}
	
	/**
	 * Null or "" clears the input; otherwise the string is converted by input type. INTEGER uses
	 * Integer.valueOf, which throws NumberFormatException on text such as "abc". BOOLEAN is true
	 * only for "true" in any case, so "yes" gives false. MAP is parsed as JSON, and a non-empty
	 * but blank value such as "  " becomes an empty JSONObject. Any other type keeps the string.
	 */
	private void setValue(MInput input,String value) throws ParseException{
		if(StringUtils.isEmpty(value)){
			input.setValue(null);
			return;
		}
		
		switch(input.getType()){
		case INTEGER:
			input.setValue(Integer.valueOf(value));
			break;
		case BOOLEAN:
			input.setValue(Boolean.valueOf(value));
			break;
		case MAP:
			if(StringUtils.isNotBlank(value)){
				input.setValue(JSONValue.parseWithException(value));
			}else{
				input.setValue(new JSONObject());
			}
			break;
		default:
			input.setValue(value);
		}
	}
	
	/**
	 * Only inputs named in dConn's connector values are written; every other input keeps the value
	 * already on newConn.
	 */
	private void updateConnectorPart(MConnection newConn,DConnection dConn) throws ParseException{
		MConnectionForms conForms = newConn.getConnectorPart();
		for(Map.Entry<String, String> valueEntry:dConn.getConnectorValue().entrySet()){
			MInput input = conForms.getInput(valueEntry.getKey());
			setValue(input,valueEntry.getValue());
		}
	}
	
	/**
	 * Returns true when value, converted as setValue would convert it, equals the input's current
	 * value. A null server value matches a blank or empty string, while an empty string against a
	 * non-null server value counts as different. Conversion lets differently written values match:
	 * "05" on an INTEGER input becomes 5 and equals a stored 5.
	 */
	private boolean connValueCheck(MInput connInput,String value) throws ParseException{
		Object connValue=connInput.getValue();
		Object setValue=null;
		if(connValue==null && StringUtils.isBlank(value)){
			return true;
		}
		if(StringUtils.isEmpty(value)){
			return false;
		}
		
		switch(connInput.getType()){
		case INTEGER:
			setValue=Integer.valueOf(value);
			break;
		case BOOLEAN:
			setValue=Boolean.valueOf(value);
			break;
		case MAP:
			if(StringUtils.isNotBlank(value)){
				setValue=JSONValue.parseWithException(value);
			}else{
				setValue=new JSONObject();
			}
			break;
		default:
			setValue=value;
		}
		
		// The log message shows the new value only as a fixed mask; just the parameter name and
		// the old value are filled in.
		if(!setValue.equals(connValue)){
			LOG.debug("Parameter[{}] diffrent: [old<{}>, new<******>]", new Object[]{connInput.getName(),connValue,value});
			return false;
		}
		
		return true;
	}
	
	/**
	 * Stops at the first differing parameter. Inputs not named in dConn are not compared, so
	 * values that exist only on the server never make the connections differ.
	 */
	private boolean isSameConnParameters(MConnection sConn,DConnection dConn) throws ParseException{
		MConnectionForms conForms = sConn.getConnectorPart();
		for(Map.Entry<String, String> valueEntry:dConn.getConnectorValue().entrySet()){
			MInput input = conForms.getInput(valueEntry.getKey());
			if(!connValueCheck(input,valueEntry.getValue())){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Connector ids must match before any parameter is compared.
	 */
	private boolean isSameConnection(MConnection sConn,DConnection dConn) throws ParseException{
		if(sConn.getConnectorId()!=dConn.getConnectorId()){
			return false;
		}
		
		if(!isSameConnParameters(sConn,dConn)){
			return false;
		}
		
		return true;
	}
	
	public void updateConnection(DConnection dConn) throws ParseException {
		// Expects the connection id to be already set on dConn; it is not looked up by name here.
		Long connID = dConn.getConnectionId();
		MConnection sConn=null;
		try{
			sConn = sqoopClient.getConnection(connID);
		}catch(Exception e){
			LOG.error("Failed to get the connection "+connID+":"+dConn.getConnectionName(),e);
			throw new LoadException(LoadSqoopError.CONNECTION_NOT_FOUND,"Connection "+connID+":"+dConn.getConnectionName(),e);
		}
				
		// isSameConnection is false both for a different connector and for differing parameters.
		// The connector check is therefore repeated to tell the two apart, because only parameter
		// changes may be applied.
		if(isSameConnection(sConn, dConn)){
			LOG.info("No need to update[{}:{}]!",dConn.getConnectionId(),dConn.getConnectionName());
			return;
		}else if(sConn.getConnectorId()!=dConn.getConnectorId()){
			LOG.error("Unsupport to change the conntor. New[{}:{}], Old[{}:{}]",
					new Object[]{dConn.getConnectionName(),dConn.getConnectorId(),sConn.getName(),sConn.getConnectorId()});
			throw new LoadException(LoadSqoopError.UNSUPPORT_CHANGE,"Unsupport to change the connection's conntor");
		}
		
		// The server connection fetched above is modified in place and sent back, so inputs not
		// supplied by dConn keep their server values.
		sConn.setLastUpdateDate(new Date());
		sConn.setLastUpdateUser(SqoopClientManager.getInstance().getLoginUser());
		updateConnectorPart(sConn,dConn);
		
		Status status;
		try{
			status = sqoopClient.updateConnection(sConn);
		}catch(Exception e){
			LOG.error("Failed to update the connection "+connID+":"+dConn.getConnectionName(),e);
			throw new LoadException(LoadSqoopError.UPDATE_CONNECTION_FAIL,"Connection "+connID+":"+dConn.getConnectionName(),e);
		}
		
		// Only UNACCEPTABLE counts as failure; any other returned status is treated as success.
		if(Status.UNACCEPTABLE.equals(status)){
			LOG.error("Update connection[{}] failure[{}]",dConn.getConnectionName(),status.name());
			throw new LoadException(LoadSqoopError.UPDATE_CONNECTION_FAIL,"Connection Name: "+dConn.getConnectionName());
		}else{
			LOG.info("Update a connection[{}:{}] success!",dConn.getConnectionId(),dConn.getConnectionName());
		}
	}

	/**
	 * Does not check whether the name is taken; the caller does that. A null or empty name is
	 * rejected before any server call.
	 */
	public void createConnection(DConnection dConn) throws ParseException {
		if(StringUtils.isEmpty(dConn.getConnectionName())){
			throw new LoadException(LoadSqoopError.NEW_CONNECTION_FAILURE,"Connection name should not be empty.");
		}
		
		MConnection sConn=null;
		try {
			// The server returns a blank connection for the connector id, and its inputs are then
			// filled from dConn.
			sConn = sqoopClient.newConnection(dConn.getConnectorId());
		} catch (Exception e) {
			throw new LoadException(LoadSqoopError.NEW_CONNECTION_FAILURE,"Name:"+dConn.getConnectionName()+", Connector:"+dConn.getConnectorId(),e);
		}
		sConn.setName(dConn.getConnectionName());
		sConn.setCreationDate(new Date());
		sConn.setCreationUser(SqoopClientManager.getInstance().getLoginUser());
		
		updateConnectorPart(sConn,dConn);
		Status status;
		try{
			status = sqoopClient.createConnection(sConn);
		}catch(Exception e){
			LOG.error("Failed to update the connection "+dConn.getConnectionName(),e);
			throw new LoadException(LoadSqoopError.CREATE_CONNECTION_FAIL,"Connection "+dConn.getConnectionName(),e);
		}
		
		if(Status.UNACCEPTABLE.equals(status)){
			LOG.error("Create connection[{}] failure[{}]",dConn.getConnectionName(),status.name());
			throw new LoadException(LoadSqoopError.CREATE_CONNECTION_FAIL,"Connection Name: "+dConn.getConnectionName());
		}else{
			// The server-assigned id is copied back onto dConn only after a successful create.
			dConn.setConnectionId(sConn.getPersistenceId());
			LOG.info("Create a connection[{}:{}] success!",dConn.getConnectionId(),dConn.getConnectionName());
		}
	}

	public void deleteConnection(String connName){
		Long xid=getIDByName(connName);
		// getIDByName returns the INVALID_CONNECTION_ID constant itself when nothing matches, so
		// this comparison catches that case. An unknown name is logged and ignored, not treated as
		// an error.
		if(xid==INVALID_CONNECTION_ID){
			LOG.info("Input connection[{}] not exist.",connName);
			return;
		}
		sqoopClient.deleteConnection(xid);
	}
	
	public void deleteConnection(DConnection dConn) {
		Long cId = dConn.getConnectionId();
		// Without a usable id the connection is found by name; otherwise the id is deleted
		// directly, without a lookup.
		if(cId==null || cId==INVALID_CONNECTION_ID){
			deleteConnection(dConn.getConnectionName());
		}else{
			sqoopClient.deleteConnection(cId);
		}
	}
}
