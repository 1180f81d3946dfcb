package app.live.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One live stream of an Xtream login (get_live_streams). The live screens name its number "number"
 * or "num" and its logo "logoUrl" or "icon": each pair is set once here to the same value.
 */
public class Channel {
    /** Every loaded channel by its name, the key the favourites and recents store after loginToken. */
    public static final Map<String, Channel> channelsByName = new HashMap<>();
    public static final Map<String, Channel> channelMap = channelsByName;
    public static final Map<String, Channel> cache = channelsByName;

    public String streamId;
    public String name;
    public String number;
    public String num;
    public String logoUrl;
    public String icon;
    /** The programme now on air, written by the live screens from the short EPG. */
    public String programTitle;

    public Channel(String streamId, String name, String number, String logoUrl) {
        this.streamId = streamId;
        this.name = name;
        this.number = number;
        this.num = number;
        this.logoUrl = logoUrl;
        this.icon = logoUrl;
    }
}
