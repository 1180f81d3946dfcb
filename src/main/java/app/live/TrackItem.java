package app.live;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * One selectable audio, video or subtitle track of the Exo live screens: the group in the
 * renderer's track groups, and its label. (-1, null, -1, "dddddd") is the "subtitles off" entry.
 */
public class TrackItem {
    public int groupIndex;
    public TrackGroupArray trackGroups;
    public int rendererIndex;
    public String label;

    public TrackItem(int groupIndex, TrackGroupArray trackGroups, int rendererIndex, String label) {
        this.groupIndex = groupIndex;
        this.trackGroups = trackGroups;
        this.rendererIndex = rendererIndex;
        this.label = label;
    }
}
