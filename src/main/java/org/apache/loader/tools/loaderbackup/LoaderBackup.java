/*
 * Command-line entry point for the loader backup. It loads the log4j settings, hands all arguments
 * to BackupHandler.execute and maps the boolean result to the process exit code.
 */
package org.apache.loader.tools.loaderbackup;

import org.apache.loader.tools.utils.ToolConstants;
import org.apache.loader.tools.utils.ToolUtils;
import org.apache.log4j.Logger;

public class LoaderBackup {
    private static final Logger LOG = Logger.getLogger(LoaderBackup.class);
    public static void main(String[] args) {
        ToolUtils.setLog4jConfig("/loader-backup/conf/log4j.properties");

        // With no arguments there is no backup path, so the process exits at once with the failure
        // code.
        if (null == args || args.length == 0) {
            LOG.error("parameter is null");
            System.exit(ToolConstants.RESULT_FAILED);
        }

        // args[0] is the backup path and an optional args[1] gives the output paths.
        boolean flag = new BackupHandler().execute(args);
        if (flag) {
            LOG.info("result is success");
            System.exit(ToolConstants.RESULT_SUCCESS);
        } else {
            LOG.info("result is failed");
            System.exit(ToolConstants.RESULT_FAILED);
        }
    }
}
