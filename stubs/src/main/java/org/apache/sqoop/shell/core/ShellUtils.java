/*
 * Stand-in for the Sqoop shell's ShellUtils (outside code that can't be had): checks that the
 * authentication type read from a config file is simple or kerberos.
 */
package org.apache.sqoop.shell.core;

import org.apache.sqoop.CommonError;
import org.apache.sqoop.common.SqoopException;

public final class ShellUtils {
    private ShellUtils() {
    }

    public static void checkKerberosType(String configFile, String authType) {
        if (!"simple".equalsIgnoreCase(authType) && !"kerberos".equalsIgnoreCase(authType)) {
            throw new SqoopException(CommonError.PARAMETER_EMPTY, "authentication type for " + configFile
                    + " must be simple or kerberos, not " + authType);
        }
    }
}
