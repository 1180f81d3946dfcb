package app.live.model;

import java.util.HashMap;
import java.util.Map;

/** The groups of an M3U playlist by group-title, as the playlist parser builds them. */
public class CategoryEntry {
    public static final Map<String, ChannelGroup> cache = new HashMap<>();
}
