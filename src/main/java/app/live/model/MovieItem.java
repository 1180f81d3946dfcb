package app.live.model;

import java.util.HashMap;
import java.util.Map;

/** One movie of an Xtream login (get_vod_streams); "title" is its name too. */
public class MovieItem {
    /** Every loaded movie by its vod id, the key the favourites and history store after loginToken. */
    public static final Map<String, MovieItem> byId = new HashMap<>();
    public static final Map<String, MovieItem> cache = byId;

    public String id;
    public String name;
    public String title;
    public String rating;
    /** "MM-dd-yyyy hh:mm:ss", the order of the "latest" sort. */
    public String addedDate;

    public MovieItem(String id, String name, String rating, String addedDate) {
        this.id = id;
        this.name = name;
        this.title = name;
        this.rating = rating;
        this.addedDate = addedDate;
    }
}
