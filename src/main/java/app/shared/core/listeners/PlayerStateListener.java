package app.shared.core.listeners;

import com.dalvaria.meplayerib4k.LiveTv.M3uTvBoxExoTvPlayerActivity;
import com.dalvaria.meplayerib4k.M3uTv.M3uClassicExoMobileActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Player events of the live Exo screens: new tracks rebuild the screen's track lists, and a stream
 * that fails is played again after 4 seconds, as the Ijk screens do.
 */
public class PlayerStateListener implements Player.EventListener {
    public M3uTvBoxExoTvPlayerActivity boxActivity;
    public M3uClassicExoMobileActivity classicActivity;

    public PlayerStateListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.boxActivity = activity;
    }

    public PlayerStateListener(M3uClassicExoMobileActivity activity) {
        this.classicActivity = activity;
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        if (boxActivity != null) {
            boxActivity.buildTrackLists(boxActivity.trackSelector.getCurrentMappedTrackInfo());
        }
        if (classicActivity != null) {
            classicActivity.loadTracks(classicActivity.trackSelector.getCurrentMappedTrackInfo());
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (boxActivity != null) {
            boxActivity.uiHandler.removeCallbacks(boxActivity.playCurrentRunnable);
            boxActivity.uiHandler.postDelayed(boxActivity.playCurrentRunnable, 4000L);
        }
        if (classicActivity != null) {
            classicActivity.handler.removeCallbacks(classicActivity.replayTask);
            classicActivity.handler.postDelayed(classicActivity.replayTask, 4000L);
        }
    }
}
