package app.live.model;

import java.util.Vector;

import app.live.ChannelRepository;

/** A series category of an Xtream login; "items" and "seriesList" are one list of its series. */
public class SeriesCategory {
    public static final Vector<SeriesCategory> cache = ChannelRepository.seriesCategories;

    public String name;
    public Vector<SeriesItem> items = new Vector<>();
    public Vector<SeriesItem> seriesList = items;

    public SeriesCategory(String name) {
        this.name = name;
    }
}
