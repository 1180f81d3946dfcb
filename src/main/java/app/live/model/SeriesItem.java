package app.live.model;

import java.util.HashMap;
import java.util.Map;

/** One series of an Xtream login (get_series); "streamId" is its series id too. */
public class SeriesItem {
    /** Every loaded series by its series id, the key the favourites store after loginToken. */
    public static final Map<String, SeriesItem> itemsById = new HashMap<>();
    public static final Map<String, SeriesItem> seriesMap = itemsById;
    public static final Map<String, SeriesItem> cache = itemsById;

    public String seriesId;
    public String streamId;
    public String name;
    public String image;
    public String releaseDate;
    public String rating;
    public String youtube;
    /** "MM-dd-yyyy hh:mm:ss", the order of the "latest" sort. */
    public String added;

    public SeriesItem(String seriesId, String name, String image, String releaseDate, String rating, String youtube, String added) {
        this.seriesId = seriesId;
        this.streamId = seriesId;
        this.name = name;
        this.image = image;
        this.releaseDate = releaseDate;
        this.rating = rating;
        this.youtube = youtube;
        this.added = added;
    }
}
