package com.dorravex.OAConnect.support;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The stand-ins the jobs' tests run against (see stubs/). The JVM needs
 * -Djdk.net.hosts.file=stubs/hosts and -Djavax.net.ssl.trustStore=stubs/server/stub-truststore.jks
 * (the pom's argLine sets them).
 */
public final class StandIns {

    private static Process server;

    private StandIns() {
    }

    /**
     * Starts the backend stand-in (stubs.server.Main, a JVM of its own shared by all sandboxes)
     * unless 127.0.0.1:443 already answers, and waits until it is ready. A server started here is
     * stopped when this JVM exits.
     */
    public static synchronized void ensureStarted() {
        if (listening(443)) {
            ensureIm();
            return;
        }
        File log = new File(System.getProperty("java.io.tmpdir"), "oaconnect-stub-server.log");
        try {
            ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"),
                    "-Dstub.dir=" + new File("stubs/server").getAbsolutePath(), "stubs.server.Main");
            pb.redirectErrorStream(true).redirectOutput(log);
            server = pb.start();
            final Process started = server;
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
            for (int i = 0; i < 300 && started.isAlive(); i++) {
                if (listening(443) && listening(80)) {
                    ensureIm();
                    return;
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start, see " + log, e);
        }
        throw new IllegalStateException("stand-in server did not start, see " + log);
    }

    /**
     * The IM side (issue 10): the backend starts prosody (stubs/prosody) and its nxincomponent;
     * GET /stub/im starts prosody again when it is not running and waits for the component.
     */
    static void ensureIm() {
        try (java.io.InputStream in = new java.net.URL("http://localhost/stub/im").openStream()) {
            String state = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            if (!state.contains("\"component\":true")) {
                System.err.println("IM stand-in not ready: " + state);
            }
        } catch (Exception e) {
            System.err.println("IM stand-in not reached: " + e);
        }
    }

    static boolean listening(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
