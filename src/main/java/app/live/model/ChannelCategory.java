package app.live.model;

import java.util.Vector;

import app.live.ChannelRepository;

/** A live category of an Xtream login with its channels. */
public class ChannelCategory {
    public static final Vector<ChannelCategory> cache = ChannelRepository.categories;

    public String name;
    public Vector<Channel> channels = new Vector<>();

    public ChannelCategory(String name) {
        this.name = name;
    }
}
