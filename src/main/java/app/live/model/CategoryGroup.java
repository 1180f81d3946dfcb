package app.live.model;

import java.util.Vector;

import app.live.ChannelRepository;

/** A series group of an M3U playlist. */
public class CategoryGroup extends ChannelGroup {
    public static final Vector<CategoryGroup> cache = ChannelRepository.seriesGroups;

    public CategoryGroup(String name) {
        super(name);
    }
}
