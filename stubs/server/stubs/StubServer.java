package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

/**
 * Stand-in for the servers the app talks to, which can't be had here: one local HTTP server on
 * 127.0.0.1 that computes its answers from the data files in a folder (stubs/data by default).
 * Tests and the start command point AppConfig's addresses at url().
 */
public class StubServer {
    public final HttpServer server;
    public final File dataDir;

    public StubServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update/", new UpdateHandler(this));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
