/*
 * Base class for connection types. Each type holds the name of its password parameter, a connector
 * id, and connectorSet, a map of known parameter names used for warnings, help text and toString.
 * saveValue stores a parameter into a map the caller supplies, decrypting the password parameter
 * first.
 */
package org.apache.loader.tools.connection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.loader.tools.utils.EncryptTool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConnectionType {

	private static final Logger LOG = LoggerFactory
			.getLogger(ConnectionType.class);

	protected final String passwordKey;

	protected Long connectorID;

	public abstract String getConnectorType();

	public ConnectionType(String passwordKey, Long connectorID) {
		this.passwordKey = passwordKey;
		this.connectorID = connectorID;
	}

	public Long getConnectorId() {
		return connectorID;
	}

	public void setConnectorId(Long connectorID) {
		this.connectorID = connectorID;
	}

	/**
	 * Nothing in this class adds entries; it is only read, to flag unknown keys and to build the
	 * help text and toString.
	 */
	public final Map<String, String> connectorSet = new HashMap<String, String>();

	/**
	 * A key matching passwordKey, ignoring case, is decrypted before storing. Unknown keys are
	 * still stored, with only a warning.
	 */
	public void saveValue(String key, String value,
			Map<String, String> connectorPart) {
		if (StringUtils.equalsIgnoreCase(key, passwordKey)) {
			connectorPart.put(key, EncryptTool.decrypt(value));
			return;
		}

		if (!connectorSet.containsKey(key)) {
			LOG.warn("Unknown param[{}], maybe server had been updated!", key);
		}
		connectorPart.put(key, value);
	}

	/**
	 * One line per connectorSet entry, formatted as " key:  value"; the order follows HashMap
	 * iteration, not insertion.
	 */
	public ArrayList<String> getHelpMsg() {
		ArrayList<String> helpMsg = new ArrayList<String>();
		for (Map.Entry<String, String> entry : connectorSet.entrySet()) {
			helpMsg.add(String.format(" %s:  %s", entry.getKey(),
					entry.getValue()));
		}
		return helpMsg;
	}

	@Override
	public String toString() {
		// For example, connector id 3, type T and keys a, b give "<3#T>:[a, b]", with the key
		// order coming from the HashMap.
		StringBuffer sb = new StringBuffer();
		sb.append("<").append(getConnectorId()).append("#")
				.append(getConnectorType()).append(">:")
				.append(connectorSet.keySet());
		return sb.toString();
	}
}
