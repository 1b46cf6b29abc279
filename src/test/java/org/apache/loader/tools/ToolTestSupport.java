/*
 * Helpers shared by the tool tests. They start a Loader server on a free local port, write login
 * files and other text files, capture System.out, and run a tool's main class in a child JVM. A
 * child JVM lets a test observe exit codes from tools that call System.exit. The child inherits
 * this JVM's classpath, the tools home directory and a trust store from SSL_DIR, so it can reach
 * the HTTPS server that startServer created.
 */
package org.apache.loader.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.sqoop.model.MJob;
import org.apache.sqoop.server.LoaderServer;

/**
 * Shared helpers of the tests: the Loader server stand-in on a free port, login files, captured
 * output and tool runs in a child JVM.
 */
public final class ToolTestSupport {
    /**
     * Passed to LoaderServer.start, and its truststore.jks is given to each child JVM as
     * javax.net.ssl.trustStore.
     */
    public static final File SSL_DIR = new File("target/ssl");
    /**
     * Read from the test JVM's system properties; login files and child JVMs use it to find the
     * tools' configuration directories.
     */
    public static final String TOOLS_HOME = System.getProperty("tools.home.path");

    private ToolTestSupport() {
    }

    /** A started server stand-in and its port. */
    public static class Server {
        public final int port;
        public final LoaderServer server;

        Server(int port, LoaderServer server) {
            this.port = port;
            this.server = server;
        }

        public String address() {
            return "127.0.0.1:" + port;
        }

        public String url() {
            return "https://" + address() + "/loader/";
        }
    }

    public static Server startServer(String haState, long runMillis) throws Exception {
        int port;
        // Binding port 0 makes the OS choose an unused port; the socket is closed at once so that
        // the server can bind the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        return new Server(port, LoaderServer.start(port, haState, runMillis, SSL_DIR));
    }

    public static File tempDir() throws IOException {
        // Temporary folders are created under target rather than the system temp folder.
        File dir = Files.createTempDirectory(new File("target").toPath(), "test").toFile();
        return dir.getAbsoluteFile();
    }

    public static File write(File file, String text) throws IOException {
        // Creates any missing parent folders first, so callers can write to nested paths such as
        // csv/part-0.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A login-info.xml with simple authentication for the given servers (HOST:PORT,...). */
    public static File loginFile(File dir, String servers) throws IOException {
        // Uses simple authentication as user tester, points at the tools' hadoop-config directory,
        // and lists the given servers in the order given.
        return write(new File(dir, "login-info.xml"), "<root><hadoop.cluster>"
                + "<authentication.type>simple</authentication.type><authentication.user>tester</authentication.user>"
                + "<hadoop.config.path>" + TOOLS_HOME + "/loader-tool/hadoop-config</hadoop.config.path>"
                + "<sqoop.server.list>" + servers + "</sqoop.server.list>"
                + "<zookeeper.quorum>127.0.0.1:2181</zookeeper.quorum></hadoop.cluster></root>");
    }

    /** The value of a job's connector or framework input. */
    public static Object value(MJob job, String key) {
        // Looks in the connector part first and falls back to the framework part, so a key found
        // in neither causes an exception.
        return job.getConnectorPart().getInput(key) != null ? job.getConnectorPart().getInput(key).getValue()
                : job.getFrameworkPart().getInput(key).getValue();
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Runs the action and gives back what it printed. */
    public static String capture(Action action) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on and the encoding matches the one used when the captured bytes are
        // decoded below.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            action.run();
        } finally {
            // The original System.out is restored even when the action throws; in that case the
            // exception propagates and the captured text is lost.
            System.setOut(saved);
        }
        return out.toString("UTF-8");
    }

    /** The exit code and output of a tool run in a child JVM. */
    public static class Result {
        public final int exit;
        public final String output;

        Result(int exit, String output) {
            this.exit = exit;
            this.output = output;
        }

        @Override
        public String toString() {
            return "exit " + exit + ":\n" + output;
        }
    }

    /**
     * Runs a main class in a child JVM, in cwd (null: this folder), with the system properties
     * given as "-Dkey=value" ahead of the arguments.
     */
    public static Result runJava(File cwd, List<String> properties, String mainClass, String... args)
            throws Exception {
        // Uses the java binary of the running JRE and this JVM's classpath, so the child sees the
        // same classes as the test.
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dtools.home.path=" + TOOLS_HOME,
                "-Djavax.net.ssl.trustStore=" + new File(SSL_DIR, "truststore.jks").getAbsolutePath(),
                "-cp", System.getProperty("java.class.path")));
        command.addAll(properties);
        command.add(mainClass);
        command.addAll(Arrays.asList(args));
        // Stderr is merged into stdout, so Result.output holds log lines and error messages
        // together.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        if (cwd != null) {
            builder.directory(cwd);
        }
        Process process = builder.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // The whole output is read before waitFor, so the child cannot block on a full pipe while
        // this JVM waits for it to exit.
        while ((len = process.getInputStream().read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new Result(process.waitFor(), out.toString("UTF-8"));
    }

    /**
     * Runs in the current folder with no extra system properties.
     */
    public static Result runJava(String mainClass, String... args) throws Exception {
        return runJava(null, new ArrayList<String>(), mainClass, args);
    }
}
