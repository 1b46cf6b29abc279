package org.apache.loader.tools.utils;

import org.apache.commons.lang.StringUtils;
import org.apache.loader.tools.configuration.ToolsConfiguration;
import org.apache.sqoop.client.SqoopClient;
import org.apache.sqoop.client.request.HealthRequest;
import org.apache.sqoop.model.transformation.HealthBean;
import org.apache.sqoop.shell.core.ShellUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that finds an active Sqoop server and builds the SqoopClient for it. getSqoopClient
 * and getSqoopServerUrl return null until initialize succeeds.
 */
public class SqoopClientManager {
	private final static Logger LOG = LoggerFactory.getLogger(SqoopClientManager.class);
	private static final String STATE_VAL_ACTIVE = "active";
	private static String SQOOP_URL = "https://ip:port/loader/";
	private String IP_PORT = "ip:port";

	private static final SqoopClientManager manager=new SqoopClientManager();
	private static final ToolsConfiguration toolsConfig = ToolsConfiguration.getInstance();

	/**
	 *  sqoop-client instance
	 */
	private SqoopClient client = null;

	/**
	 * sqoop server url 
	 */
	private String sqoopServerUrl = null;


	private SqoopClientManager(){
	}

	/**
	 * check whether the sqoop server behind the url is in the active state
	 */
	private boolean isActive(String sqoopUrl) {
        HealthRequest request = new HealthRequest();
        HealthBean healthBean = null;
        try {
            healthBean = request.doGet(sqoopUrl);
        } catch (Exception e) {
            LOG.error("Failure to get health by " + sqoopUrl, e);
            return false;
        }

        // A response that carries no health info counts as not active, the same as a failed
        // request.
        if (null != healthBean.getHealth()) {
            String state = healthBean.getHealth().getHaState();
            if (STATE_VAL_ACTIVE.equals(state)) {
                return true;
            }
        }
        LOG.debug("Current url[{}] not active sqoop.",sqoopUrl);
        return false;
	}

	public static SqoopClientManager getInstance(){
		return manager;
	}

	/**
	 * @return the url of the active sqoop server
	 * @throws LoadException if no server is active
	 */
	private String getActiveUrl() throws LoadException {

		// check the sqoop url of the system property first
		String activeUrl = System.getProperty(ToolConstants.LOADER_SERVER_URL_KEY);
		// An explicit URL that is not active is not fatal. The search falls through to the
		// configured servers, which are tried in list order.
		if(StringUtils.isNotBlank(activeUrl)){
			if(isActive(activeUrl)){
				return activeUrl;
			}else{
				LOG.info("The input Url[{}] isn't the active sever, check the other cofigged on the config file.",activeUrl);
			}
		}

		// The second, check the servers of the config file.
		for(String server : toolsConfig.getSqoopServers()){
			String url = SQOOP_URL.replace(IP_PORT, server);
			if (isActive(url)) {
				return url;
			}
		}

		// Also thrown when the configured server list is empty.
		throw new LoadException(LoadSqoopError.NOT_ACTIVE_SERVER);
	}

	public void initialize() throws LoadException{


		// If no server is active this throws before any client is built, so client keeps its
		// previous value.
		sqoopServerUrl = getActiveUrl();
		LOG.debug("Active sqoop url: {}",sqoopServerUrl);
		LOG.debug("Login info: {} {}",toolsConfig.getPrincipal(),toolsConfig.getKeytab());
		// check kerberos authentication has been enable
		ShellUtils.checkKerberosType(ToolConstants.TOOLS_CONFIG_FILE, toolsConfig.getAuthType());

		// if enable kerberos authentication, login and create the sqoop client
		if (ToolConstants.AUTH_TYPE_KERBEROS.equalsIgnoreCase(toolsConfig.getAuthType())){
			// With Kerberos, a keytab login uses the principal and keytab. Otherwise the stored
			// password is decrypted with EncryptTool before it is used.
			if (toolsConfig.isUseKeytab()) {
				client = new SqoopClient(sqoopServerUrl, toolsConfig.getPrincipal(), toolsConfig.getKeytab(), "");
			} else {
				client = new SqoopClient(sqoopServerUrl, toolsConfig.getUser(), EncryptTool.decrypt(toolsConfig.getPassword()));
			}
		} else {
			// if disable, create sqoop client only
			if (StringUtils.isBlank(toolsConfig.getUser())){
				client = new SqoopClient(sqoopServerUrl);	
			} else {
				client = new SqoopClient(sqoopServerUrl, toolsConfig.getUser());
			}
		}
		System.out.println("User login success. begin to execute task.");
	}

	public  String getSqoopServerUrl(){
		return sqoopServerUrl;
	}

    public String getLoginUser() {
        return toolsConfig.getPrincipal();
    }
    
	public SqoopClient getSqoopClient() {
		return client;
	}

	/**
	 *  set the sqoop client
	 * @param client
	 */
	public void setClient(SqoopClient client) {
		this.client = client;
	}
}
