package stubs;

import app.live.AppConfig;
import app.live.CipherUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.zip.CRC32;

/**
 * Stand-in for the activation panel (getlins.getlin() + AppConfig.getAppUserPath): decrypts the
 * request's "data" ({"mac_address", "app_type"}) with the app's CipherUtils and answers, encrypted
 * the same way, the device's list from panel.json ("urls", "notification", the licence's
 * "expire_date") with a device key made from the MAC address. Once the licence has expired the
 * list is left out.
 */
public class PanelHandler implements HttpHandler {
    public final StubServer stubServer;

    public PanelHandler(StubServer stubServer) {
        this.stubServer = stubServer;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
            JSONObject device = new JSONObject(CipherUtils.decrypt(AppConfig.encodedKey, request.getString("data")));
            JSONObject panel = new JSONObject(stubServer.data("panel.json"));
            JSONObject answer = new JSONObject();
            answer.put("device_key", deviceKey(device.getString("mac_address")));
            answer.put("expire_date", panel.getString("expire_date"));
            answer.put("notification", panel.getJSONObject("notification"));
            if (!LocalDate.parse(panel.getString("expire_date")).isBefore(LocalDate.now()))
                answer.put("urls", panel.getJSONArray("urls"));
            String data = CipherUtils.encrypt(AppConfig.encodedKey, answer.toString());
            StubServer.send(exchange, 200, "application/json", new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            StubServer.send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Six digits from the MAC address: the key the device is registered under. */
    public static String deviceKey(String mac) {
        CRC32 crc = new CRC32();
        crc.update(mac.getBytes(StandardCharsets.UTF_8));
        return String.format("%06d", crc.getValue() % 1000000);
    }
}
