package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the update server UpdateFragment asks (AppConfig.updateRequestUrl + the installed
 * version): GET /update/<version> answers {"url": "<APK address>"} when the version in the data
 * folder's update.properties is newer than <version>, and {} when it is not.
 */
public class UpdateHandler implements HttpHandler {
    public final StubServer stubServer;

    public UpdateHandler(StubServer stubServer) {
        this.stubServer = stubServer;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Properties latest = new Properties();
        try (FileInputStream in = new FileInputStream(new File(stubServer.dataDir, "update.properties"))) {
            latest.load(in);
        }
        String asked = exchange.getRequestURI().getPath().substring("/update/".length());
        String body = newer(latest.getProperty("version"), asked)
                ? "{\"url\":\"" + stubServer.url() + latest.getProperty("apk") + "\"}" : "{}";
        StubServer.send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    /** True when dotted version a is above b, part by part ("1.10" above "1.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q)
                return p > q;
        }
        return false;
    }
}
