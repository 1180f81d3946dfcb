package app.live.listeners;

import app.shared.core.listeners.FavouriteButtonClickListener;

import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxIjkTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxVlcTvPlayerActivity;

/** The Ijk and VLC TV-box screens' name for the favourite button: {@link FavouriteButtonClickListener}. */
public class FavouriteClickListener extends FavouriteButtonClickListener {
    public FavouriteClickListener(M3uTvBoxIjkTvPlayerActivity activity) {
        super(activity);
    }

    public FavouriteClickListener(M3uTvBoxVlcTvPlayerActivity activity) {
        super(activity);
    }
}
