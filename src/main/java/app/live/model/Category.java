package app.live.model;

import java.util.Vector;

import app.live.ChannelRepository;

/** A movie group of an M3U playlist; "items" is its entry list. */
public class Category extends ChannelGroup {
    public static final Vector<Category> cache = ChannelRepository.movieGroups;

    public Vector<Channel2> items = channels;

    public Category(String name) {
        super(name);
    }
}
