package app.live.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the device's list that the activation panel sends ("urls"): an Xtream login
 * (server url with username and password) or an M3U playlist (no credentials).
 */
public class ServerEntry {
    public String name;
    public String url;
    public String username;
    public String password;
    public String playlistUrl;

    /** A missing or null credential stays null. */
    public static ServerEntry fromJson(JSONObject json) throws JSONException {
        ServerEntry entry = new ServerEntry();
        entry.name = json.getString("name");
        entry.url = json.getString("url");
        entry.username = json.isNull("username") ? null : json.getString("username");
        entry.password = json.isNull("password") ? null : json.getString("password");
        entry.playlistUrl = json.isNull("playlist_url") ? null : json.getString("playlist_url");
        return entry;
    }
}
