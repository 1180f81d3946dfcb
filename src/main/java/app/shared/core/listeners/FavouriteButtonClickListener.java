/*
 * One click listener class serves the Exo, Ijk and Vlc TV-box live screens. Each constructor sets
 * only its own screen field and leaves the other two null. onClick passes that screen's favourites
 * store, playing channel and button to toggle. When toggle reports a change, it calls the screen's
 * own rebuild method with "yes".
 */
package app.shared.core.listeners;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import app.live.AppConfig;
import app.live.model.Channel2;
import app.live.storage.FavouritesStore;

import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxExoTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxIjkTvPlayerActivity;
import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxVlcTvPlayerActivity;
import com.koringa.cloud.R;

/**
 * The favourite button of the TV-box live screens: adds the playing channel to the favourites
 * (keyed loginToken + name, as the screens read them) or removes it, flips the button's text and
 * has the screen rebuild its favourite names.
 */
public class FavouriteButtonClickListener implements View.OnClickListener {
    public M3uTvBoxExoTvPlayerActivity exoActivity;
    public M3uTvBoxIjkTvPlayerActivity ijkActivity;
    public M3uTvBoxVlcTvPlayerActivity vlcActivity;

    public FavouriteButtonClickListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.exoActivity = activity;
    }

    public FavouriteButtonClickListener(M3uTvBoxIjkTvPlayerActivity activity) {
        this.ijkActivity = activity;
    }

    public FavouriteButtonClickListener(M3uTvBoxVlcTvPlayerActivity activity) {
        this.vlcActivity = activity;
    }

    @Override
    public void onClick(View view) {
        // Errors from the store or the screen are only printed, so a click never ends the screen.
        try {
            // If toggle returns false for the set screen, the later branches are still tested.
            // They do nothing, because their fields are null.
            if (exoActivity != null && toggle(exoActivity, M3uTvBoxExoTvPlayerActivity.favouritesStore, exoActivity.currentChannel, exoActivity.favouriteButton)) {
                exoActivity.refreshFavourites("yes");
            } else if (ijkActivity != null && toggle(ijkActivity, M3uTvBoxIjkTvPlayerActivity.favouriteStore, ijkActivity.currentChannel, ijkActivity.favouriteButton)) {
                ijkActivity.updateFavouriteChNameList("yes");
            } else if (vlcActivity != null && toggle(vlcActivity, M3uTvBoxVlcTvPlayerActivity.favourites, vlcActivity.currentChannel, vlcActivity.favouriteButton)) {
                vlcActivity.updateFavouriteList("yes");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Returns false when nothing plays yet. */
    public static boolean toggle(Context context, FavouritesStore store, Channel2 channel, Button button) {
        // Without a channel or a store, nothing is written and the button text stays. The false
        // result also skips the screen's rebuild.
        if (channel == null || store == null) {
            return false;
        }
        // With loginToken "abc" and the channel "News", the key is "abcNews". The same name under
        // another login is a separate favourite.
        String key = AppConfig.loginToken + channel.name;
        // Loads the full favourites list to test this one key.
        if (store.getAll().contains(key)) {
            store.remove(key);
            // The button text names what the next click will do.
            button.setText(context.getResources().getString(R.string.add_to_favourite));
        } else {
            store.add(key);
            button.setText(context.getResources().getString(R.string.remove_from_favourites));
        }
        return true;
    }
}
