package app.live.model;

import java.util.Map;

/** The M3U entries by name under the name the playlist list clears them by. */
public class ChannelEntry {
    public static final Map<String, Channel2> cache = Channel2.channelsByName;
}
