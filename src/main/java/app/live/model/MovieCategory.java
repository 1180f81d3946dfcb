package app.live.model;

import java.util.Vector;

import app.live.ChannelRepository;

/** A movie category of an Xtream login with its movies. */
public class MovieCategory {
    public static final Vector<MovieCategory> cache = ChannelRepository.movieCategories;

    public String name;
    public Vector<MovieItem> items = new Vector<>();

    public MovieCategory(String name) {
        this.name = name;
    }
}
