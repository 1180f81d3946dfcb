package app.live;

import java.util.Map;
import java.util.Vector;

import app.live.model.Category;
import app.live.model.CategoryGroup;
import app.live.model.Channel;
import app.live.model.Channel2;
import app.live.model.ChannelCategory;
import app.live.model.ChannelGroup;
import app.live.model.MovieCategory;
import app.live.model.MovieItem;
import app.live.model.SeasonInfo;
import app.live.model.SeriesCategory;
import app.live.model.SeriesItem;

/**
 * The loaded content of the active login or playlist, which the browsers read. Where the screens
 * name one list in two ways, both names hold the same object.
 */
public class ChannelRepository {
    /** Xtream live. */
    public static final Vector<ChannelCategory> categories = new Vector<>();
    public static final Vector<Channel> allChannels = new Vector<>();
    /** Xtream movies. */
    public static final Vector<MovieCategory> movieCategories = new Vector<>();
    public static final Vector<MovieItem> allMovies = new Vector<>();
    /** Xtream series. */
    public static final Vector<SeriesCategory> seriesCategories = new Vector<>();
    public static final Vector<SeriesItem> seriesItems = new Vector<>();
    public static final Vector<SeriesItem> allSeries = seriesItems;
    /** M3U live entries and groups. */
    public static final Vector<Channel2> channels = new Vector<>();
    public static final Vector<ChannelGroup> channelGroups = new Vector<>();
    public static final Vector<ChannelGroup> groups = channelGroups;
    /** M3U movie entries and groups. */
    public static final Vector<Channel2> movies = new Vector<>();
    public static final Vector<Category> movieGroups = new Vector<>();
    /** M3U series entries and groups. */
    public static final Vector<Channel2> seriesList = new Vector<>();
    public static final Vector<CategoryGroup> seriesGroups = new Vector<>();
    public static final Vector<CategoryGroup> categoryGroups = seriesGroups;
    /** The favourites of the list on screen (ids or names), which its adapter marks. */
    public static final Vector<String> favouriteIds = new Vector<>();
    /** The favourite live channel names, which the channel lists mark. */
    public static final Vector<String> favouriteChannelNames = new Vector<>();
    public static final Vector<String> favouriteNames = favouriteChannelNames;
    public static final Map<Integer, SeasonInfo> seasons = SeasonStore.seasonsInfo;

    public static void reset() {
        categories.clear();
        allChannels.clear();
        movieCategories.clear();
        allMovies.clear();
        seriesCategories.clear();
        seriesItems.clear();
        channels.clear();
        channelGroups.clear();
        movies.clear();
        movieGroups.clear();
        seriesList.clear();
        seriesGroups.clear();
        favouriteIds.clear();
        favouriteChannelNames.clear();
        seasons.clear();
    }

    /** Rows of the Xtream live screens: Favourite, History, then the categories. */
    public static Vector<String> loadCategories() {
        Vector<String> names = labels("Favourite", "History");
        for (ChannelCategory category : categories)
            names.add(category.name);
        return names;
    }

    /** Rows of the M3U live screens: Favourite, History, then the groups. */
    public static Vector<String> getCategoryNames() {
        return groupNames(channelGroups);
    }

    /** Rows of the Xtream movie screens: All, Favourite, History, then the categories. */
    public static Vector<String> getCategories() {
        Vector<String> names = labels("All", "Favourite", "History");
        for (MovieCategory category : movieCategories)
            names.add(category.name);
        return names;
    }

    /** Rows of the Xtream series screens: All, Favourite, History, then the categories. */
    public static Vector<String> seriesCategoryNames() {
        Vector<String> names = labels("All", "Favourite", "History");
        for (SeriesCategory category : seriesCategories)
            names.add(category.name);
        return names;
    }

    /** Rows of the M3U movie screen: Favourite, History, then the groups. */
    public static Vector<String> categoryNames() {
        return groupNames(movieGroups);
    }

    /** Rows of the M3U series screen: Favourite, History, then the groups. */
    public static Vector<String> seriesGroupNames() {
        return groupNames(seriesGroups);
    }

    private static Vector<String> groupNames(Vector<? extends ChannelGroup> list) {
        Vector<String> names = labels("Favourite", "History");
        for (ChannelGroup group : list)
            names.add(group.name);
        return names;
    }

    private static Vector<String> labels(String... rows) {
        Vector<String> names = new Vector<>();
        for (String row : rows)
            names.add(row);
        return names;
    }
}
