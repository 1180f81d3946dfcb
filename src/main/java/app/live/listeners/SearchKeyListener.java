package app.live.listeners;

import app.shared.core.listeners.SearchButtonKeyListener;

import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxIjkTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxVlcTvPlayerActivity;

/** The Ijk and VLC TV-box screens' name for the search button's keys: {@link SearchButtonKeyListener}. */
public class SearchKeyListener extends SearchButtonKeyListener {
    public SearchKeyListener(M3uTvBoxIjkTvPlayerActivity activity) {
        super(activity);
    }

    public SearchKeyListener(M3uTvBoxVlcTvPlayerActivity activity) {
        super(activity);
    }
}
