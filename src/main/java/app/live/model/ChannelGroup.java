package app.live.model;

import java.util.Vector;

import app.live.ChannelRepository;

/** A group of an M3U playlist (its group-title) with its entries; "title" is its name too. */
public class ChannelGroup {
    public static final Vector<ChannelGroup> cache = ChannelRepository.channelGroups;

    public String name;
    public String title;
    public Vector<Channel2> channels = new Vector<>();

    public ChannelGroup(String name) {
        this.name = name;
        this.title = name;
    }
}
