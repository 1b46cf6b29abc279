/*
 * Checks that HadoopLogin, once the shared ToolsConfiguration is loaded from a Kerberos login file
 * that uses a keytab, writes a jaas.conf whose Client section names that keytab path and
 * principal. The Hadoop config path and the keytab's folder are both the same temporary folder,
 * and the test reads jaas.conf from there.
 */
package org.apache.loader.tools.utils;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.loader.tools.ToolTestSupport;
import org.apache.loader.tools.configuration.ToolsConfiguration;
import org.junit.Test;

public class HadoopLoginTest {

    @Test
    public void generateJaasConfWritesKeytabAndPrincipal() throws Exception {
        File dir = ToolTestSupport.tempDir();
        // The keytab file is never created here; the test only expects its path to appear in the
        // generated file.
        File login = ToolTestSupport.write(new File(dir, "login.xml"), "<root><hadoop.cluster>"
                + "<authentication.type>kerberos</authentication.type><use.keytab>true</use.keytab>"
                + "<authentication.principal>loader@EXAMPLE.COM</authentication.principal>"
                + "<authentication.keytab>" + dir + "/user.keytab</authentication.keytab>"
                + "<hadoop.config.path>" + dir + "</hadoop.config.path></hadoop.cluster></root>");
        ToolsConfiguration.getInstance().initConfigByFile(login.getPath());

        HadoopLogin.getInstance().generateJaasConf();

        String jaas = ToolTestSupport.read(new File(dir, "jaas.conf"));
        assertTrue(jaas, jaas.startsWith("Client {\n"));
        assertTrue(jaas, jaas.contains("keyTab=\"" + dir + "/user.keytab\"\n"));
        assertTrue(jaas, jaas.contains("principal=\"loader@EXAMPLE.COM\"\n"));
    }
}
