package app.shared.core.listeners;

import com.dalvaria.meplayerib4k.ExoMobileChannelsActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * The player events of the Exo live screens: new tracks refill the screen's track lists, and a
 * playback error replays the current channel after 4 s.
 */
public class PlayerStateListener implements Player.EventListener {
    public ExoMobileChannelsActivity mobileChannelsActivity;

    public PlayerStateListener(ExoMobileChannelsActivity activity) {
        this.mobileChannelsActivity = activity;
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        if (mobileChannelsActivity != null) {
            mobileChannelsActivity.loadTracks(mobileChannelsActivity.trackSelector.getCurrentMappedTrackInfo());
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        error.printStackTrace();
        if (mobileChannelsActivity != null) {
            mobileChannelsActivity.handler.removeCallbacks(mobileChannelsActivity.refreshChannelTask);
            mobileChannelsActivity.handler.postDelayed(mobileChannelsActivity.refreshChannelTask, 4000);
        }
    }
}
