package app.live.model;

import java.util.HashMap;
import java.util.Map;

/** One entry of an M3U playlist: a live channel, a movie or a series episode. */
public class Channel2 {
    /** Every loaded entry by its name, the key the favourites and history store after loginToken. */
    public static final Map<String, Channel2> channelsByName = new HashMap<>();
    public static final Map<String, Channel2> byName = channelsByName;
    public static final Map<String, Channel2> byKey = channelsByName;

    public String name;
    public String url;
    public String logo;

    public Channel2(String name, String url, String logo) {
        this.name = name;
        this.url = url;
        this.logo = logo;
    }
}
