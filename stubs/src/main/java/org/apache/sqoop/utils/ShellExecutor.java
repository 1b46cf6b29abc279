/*
 * Stand-in for the Sqoop client library's ShellExecutor (outside code that can't be had): runs a
 * command line through bash and returns its exit code, or -1 when it fails to run or outlasts the
 * timeout.
 */
package org.apache.sqoop.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class ShellExecutor {
    private ShellExecutor() {
    }

    /**
     * @param timeoutSeconds how long the command may run
     * @param showOutput true to pass the command's output on to this process's output
     */
    public static int execShellCmd(String cmd, int timeoutSeconds, boolean showOutput) {
        ProcessBuilder builder = new ProcessBuilder("bash", "-c", cmd);
        if (showOutput) {
            builder.inheritIO();
        } else {
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true);
        }
        try {
            Process process = builder.start();
            if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return -1;
            }
            return process.exitValue();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
