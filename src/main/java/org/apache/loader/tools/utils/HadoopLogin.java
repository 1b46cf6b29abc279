/*
 * Prepares and performs a Hadoop login from tool settings, all held in one shared instance.
 * initialize runs once and loads core-site.xml and hdfs-site.xml from the configured Hadoop config
 * directory. When Kerberos with a keytab is in use, it also points the JVM at krb5.conf and
 * jaas.conf in that directory and stores the principal and keytab in the Configuration. login
 * calls initialize first, then logs in through SecurityUtil only when authentication is kerberos.
 * generateJaasConf writes the jaas.conf in that same directory through a per-thread temporary file
 * that is then renamed into place.
 */
package org.apache.loader.tools.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;
import org.apache.hadoop.security.SecurityUtil;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.loader.tools.adapter.LoaderAdapterError;
import org.apache.loader.tools.configuration.ToolsConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HadoopLogin {
    private static final Logger LOG = LoggerFactory.getLogger(HadoopLogin.class);
    /**
     * These are key names, not values: SecurityUtil.login reads the keytab path and principal from
     * whatever initialize stored under them.
     */
    private static final String PRINCIPAL = "username.client.kerberos.principal";
    private static final String KEYTAB = "username.client.keytab.file";

    /**
     * Eager single instance returned by getInstance; getConfiguration always hands out this
     * instance's Configuration.
     */
    private static final HadoopLogin hadoop=new HadoopLogin();
    private final Configuration configuration = new Configuration();
    /**
     * Set under the instance lock at the end of every branch of initialize, so later calls return
     * at once and the site files are not added twice.
     */
    private boolean bInit = false;


    public void login() throws IOException {
        initialize();
        // Read only after initialize, so the value reflects the added core-site.xml; any value
        // other than kerberos, compared case-insensitively, skips the login.
        String authStr = configuration.get("hadoop.security.authentication");
        if ("kerberos".equalsIgnoreCase(authStr)) {
            SecurityUtil.login(configuration, KEYTAB, PRINCIPAL);
            LOG.debug("Login successful. debug[{}]", System.getProperty("sun.security.krb5.debug"));
        }else{
            LOG.info("Did not login");
        }
    }

    public  void initialize(){
        // Locking on the instance makes a concurrent caller wait for the first initialization
        // instead of loading the resources a second time.
        synchronized(this) {
            if (bInit) {
                return;
            }
            ToolsConfiguration tools = ToolsConfiguration.getInstance();
            String configDir = tools.getHadoopConfig();
            LOG.debug("Hadoop cluster config path: {}",configDir);
            configuration.addResource(new Path(configDir, "core-site.xml"));
            configuration.addResource(new Path(configDir, "hdfs-site.xml"));
            String authStr = configuration.get("hadoop.security.authentication");
            // Without Kerberos only the two site files are loaded, and no JVM properties or
            // principal keys are set.
            if (!"kerberos".equalsIgnoreCase(authStr)) {
                bInit = true;
                return;
            }

            // In password mode the keytab properties stay unset; SqoopClientManager passes the
            // user and decrypted password to its client instead.
            if(!tools.isUseKeytab()){
                System.out.println("Use password to login...");
                bInit = true;
                return;
            }

            System.out.println("Use keytab to login...");
            System.setProperty("hadoop.home.dir", "/");

            try {
                // Canonical paths give the JVM absolute file locations; an IOException while
                // resolving them is rethrown as LoadException with READ_CONFIG_FAILURE.
                System.setProperty("java.security.krb5.conf", new File(configDir, "krb5.conf").getCanonicalPath());
                System.setProperty("java.security.auth.login.config", new File(configDir, "jaas.conf").getCanonicalPath());
            } catch (IOException e) {
                LOG.error("Failed to set " + configDir + " krb5.conf or jaas.conf " , e);
                throw new LoadException(LoadSqoopError.READ_CONFIG_FAILURE,"Failed to set " + configDir + " krb5.conf or jaas.conf", e);
            }

            String principal = tools.getPrincipal();
            String keytab = tools.getKeytab();
            configuration.set(PRINCIPAL, principal);
            configuration.set(KEYTAB, keytab);
            // Registers this Configuration with UserGroupInformation, so later security calls see
            // the Kerberos settings loaded above.
            UserGroupInformation.setConfiguration(configuration);
            LOG.debug("Login by {} with the {}", principal,keytab );
            bInit = true;
        }
    }

    /**
     * generate jaas conf
     */
    public  void generateJaasConf() throws IOException{

        ToolsConfiguration tools = ToolsConfiguration.getInstance();
        String configPath = tools.getHadoopConfig();
        String principal = tools.getPrincipal();
        String keytab =  new Path(tools.getKeytab()).toString();
        File jaasConf = new File(configPath, "jaas.conf");
        // The thread id in the temporary name keeps concurrent writers in one JVM apart; the file
        // is renamed over jaas.conf only after it is written and flushed.
        File jaasConfTmp = new File(configPath,"jaas.conf."+Thread.currentThread().getId());
        OutputStream outs=null;
        try{
            // Removes a leftover temporary file from an earlier run that had the same thread id.
            jaasConfTmp.delete();
            outs = new BufferedOutputStream(new FileOutputStream(jaasConfTmp, false), 2048);
            outs.write("Client {\n".getBytes());
            outs.write("com.sun.security.auth.module.Krb5LoginModule required\n".getBytes());
            outs.write("useKeyTab=true\n".getBytes());
            // Builds a JAAS section named Client for Krb5LoginModule, using the keytab and
            // principal from the tools configuration and no ticket cache; the semicolon after
            // debug ends the option list.
            outs.write(("keyTab=\"" + keytab + "\"\n").getBytes());
            outs.write(("principal=\"" + principal + "\"\n").getBytes());
            outs.write("useTicketCache=false\n".getBytes());
            outs.write("storeKey=true\n".getBytes());
            outs.write("debug=false;\n".getBytes());
            outs.write("};\n".getBytes());
            outs.flush();
            jaasConfTmp.renameTo(jaasConf);
        }catch(IOException e){
            LOG.error("Failed to create jass file"+jaasConfTmp,e);
            throw new LoadException(LoaderAdapterError.CREATE_FILE_FAILURE, "trans file " + jaasConfTmp, e);
        }finally {
            IOUtils.closeStream(outs);
            LOG.debug("Succss save jass file to {}", jaasConf.getCanonicalPath());
            // Only marks the temporary file for deletion at JVM exit; after a successful rename
            // nothing remains under that name.
            jaasConfTmp.deleteOnExit();
        }
    }
    public boolean isSecurity(){
        // Reads hadoop.security.authorization, which is separate from the authentication type
        // checked in login, and treats an absent key as true.
        return configuration.getBoolean("hadoop.security.authorization", true);
    }
    public Configuration getConfiguration(){
        return hadoop.configuration;
    }
    public static HadoopLogin getInstance(){
        return hadoop;
    }
}
