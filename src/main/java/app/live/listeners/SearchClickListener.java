package app.live.listeners;

import app.shared.core.listeners.SearchButtonClickListener;

import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxIjkTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxVlcTvPlayerActivity;

/** The Ijk and VLC TV-box screens' name for the search button: {@link SearchButtonClickListener}. */
public class SearchClickListener extends SearchButtonClickListener {
    public SearchClickListener(M3uTvBoxIjkTvPlayerActivity activity) {
        super(activity);
    }

    public SearchClickListener(M3uTvBoxVlcTvPlayerActivity activity) {
        super(activity);
    }
}
