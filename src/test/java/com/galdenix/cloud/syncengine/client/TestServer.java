/*
 * Keeps at most one server in a static field, guarded by the class lock so concurrent callers
 * cannot start two. get sets the host property and the settings folder before constructing the
 * server, then stores tokens that server issued. down clears the field, so the following get
 * repeats all of that on a new server.
 */
package com.galdenix.cloud.syncengine.client;

import com.galdenix.bee.conf.SystemProperties;
import com.galdenix.cloud.stub.server.CloudServer;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Test support: one cloud stand-in server for the whole test run, on a fixed port, with api.host
 * pointing the client at it before the first provider is created, and a token it issued stored as
 * the program's access and refresh token. Tests seed it with CloudServer.seed(...).
 */
public class TestServer {

    /**
     * Can be overridden with -Dtest.server.port; Integer.getInteger falls back to 18090 when the
     * property is missing or not a number.
     */
    public static final int PORT = Integer.getInteger("test.server.port", 18090);
    private static CloudServer server;

    public static synchronized CloudServer get() throws Exception {
        if (server == null) {
            System.setProperty("api.host", "http://localhost:" + PORT + "/");
            TestDb.settingsFolder();
            server = new CloudServer();
            server.start(PORT, Files.createTempDirectory("seed"));
            String token = server.issueToken();
            SystemProperties.getDefault().putSystemProperty("access_token", token);
            // The refresh token is the access token with an "r" in front.
            SystemProperties.getDefault().putSystemProperty("refresh_token", "r" + token);
        }
        return server;
    }

    /**
     * Stops the server, for tests of the server being down, and waits until its port refuses
     * connections; the next get() starts a new one.
     */
    public static synchronized void down() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
            if (!TestDb.waitFor(TestServer::refused)) {
                throw new IllegalStateException("port " + PORT + " masih menerima koneksi");
            }
        }
    }

    private static boolean refused() {
        try (Socket s = new Socket("localhost", PORT)) {
            // A successful connect means something still listens. Any IOException, a refused
            // connection included, counts as closed.
            return false;
        } catch (IOException ex) {
            return true;
        }
    }
}
