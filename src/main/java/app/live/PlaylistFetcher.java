/*
 * Opens an HTTP connection with the caller's method and headers, reads the reply line by line, and
 * pairs each #EXTINF line with the address line after it. Each pair becomes one entry, added to
 * its kind's flat list, to its group and to the name map; groups are found or created through a
 * shared cache keyed by kind and title. Nothing here clears the repository lists, which are only
 * added to.
 */
package app.live;

import app.live.model.Category;
import app.live.model.CategoryEntry;
import app.live.model.CategoryGroup;
import app.live.model.Channel2;
import app.live.model.ChannelGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Fetches an M3U playlist into ChannelRepository: an entry whose address holds "/movie/" is a
 * movie, "/series/" a series episode, any other a live channel; each kind is grouped by the
 * entries' group-title, in the order the groups first appear.
 */
public class PlaylistFetcher {

    public void fetch(String url, String method, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Headers must be set before getInputStream, which sends the request.
        for (Map.Entry<String, String> header : headers.entrySet())
            connection.setRequestProperty(header.getKey(), header.getValue());
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            parse(reader);
        }
    }

    /** Reads each "#EXTINF:-1 tvg-logo="…" group-title="…",Name" line and the address after it. */
    public void parse(BufferedReader reader) throws IOException {
        // Holds the pending #EXTINF line until its address arrives; an address with none pending
        // is ignored, a second #EXTINF replaces the first, and other # lines are skipped without
        // losing it.
        String info = null;
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                info = line;
            } else if (info != null && !line.isEmpty() && !line.startsWith("#")) {
                add(info, line);
                info = null;
            }
        }
    }

    void add(String info, String url) {
        // The name follows the first comma outside the quoted attribute values.
        int comma = 0;
        // E.g. for #EXTINF:-1 tvg-logo="a,b.png",News 24 the comma inside the quotes is skipped
        // and the name is News 24; with no comma at all the name is empty.
        for (boolean quoted = false; comma < info.length() && (quoted || info.charAt(comma) != ','); comma++)
            quoted ^= info.charAt(comma) == '"';
        String attributes = info.substring(0, comma);
        Channel2 entry = new Channel2(info.substring(Math.min(comma + 1, info.length())).trim(), url, attribute(attributes, "tvg-logo"));
        String title = attribute(attributes, "group-title");
        if (title.isEmpty())
            title = "Uncategorized";
        // /movie/ is tested first, so an address holding both counts as a movie; the kind in the
        // cache key keeps a live group titled News apart from a movie group titled News.
        String kind = url.contains("/movie/") ? "movie" : url.contains("/series/") ? "series" : "live";
        ChannelGroup group = CategoryEntry.cache.get(kind + "/" + title);
        if (group == null) {
            if (kind.equals("movie"))
                ChannelRepository.movieGroups.add((Category) (group = new Category(title)));
            else if (kind.equals("series"))
                ChannelRepository.seriesGroups.add((CategoryGroup) (group = new CategoryGroup(title)));
            else
                ChannelRepository.channelGroups.add(group = new ChannelGroup(title));
            CategoryEntry.cache.put(kind + "/" + title, group);
        }
        group.channels.add(entry);
        (kind.equals("movie") ? ChannelRepository.movies : kind.equals("series") ? ChannelRepository.seriesList : ChannelRepository.channels).add(entry);
        // A later entry with the same name replaces the earlier one in this map but stays in its
        // list and group.
        Channel2.channelsByName.put(entry.name, entry);
    }

    static String attribute(String attributes, String name) {
        int start = attributes.indexOf(name + "=\"");
        if (start < 0)
            return "";
        // Skips the name and the =" after it, e.g. group-title="Sport" gives Sport; a value
        // without a closing quote gives "".
        start += name.length() + 2;
        int end = attributes.indexOf('"', start);
        return end < 0 ? "" : attributes.substring(start, end);
    }
}
