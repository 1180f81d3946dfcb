package app.live;

import java.util.Map;
import java.util.TreeMap;

import app.live.model.SeasonInfo;

/** The seasons of the series open in a details screen, by season number. */
public class SeasonStore {
    public static final Map<Integer, SeasonInfo> seasonsInfo = new TreeMap<>();
}
